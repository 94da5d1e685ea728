/*
 * Renders a screen that lists the premium quick messages and lets the player buy each one with
 * gems. It collects the profile state from ProfileViewModel, asks the view model to load the
 * profile once on entry, and reads the unlocked reaction ids and gem balance from that profile.
 * Each row from QuickMessages.premiumMessages shows either a purchased badge or a buy button that
 * calls unlockReaction with the message id. The screen then shows whatever new profile state the
 * view model emits.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.ui.components.BackBar
import com.lorvilia.game.ui.components.GemChip
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.duel.QuickMessages
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.util.toPersianDigits

/**
 * Price shown on every buy button and used as the minimum balance that enables it; within this
 * screen it only drives the label and the enabled check.
 */
private const val BATTLE_MESSAGE_GEM_COST = 6

@Composable
fun BattleMessagesScreen(
  onBack: () -> Unit,
  viewModel: ProfileViewModel,
  modifier: Modifier = Modifier,
) {
  val state by viewModel.profileState.collectAsState()

  // Keyed on Unit, so the load runs once when the screen enters composition rather than on every
  // recomposition.
  LaunchedEffect(Unit) {
    viewModel.loadProfile()
  }

  // Until a profile is loaded, no message counts as unlocked, and a balance of zero keeps every
  // buy button disabled.
  val unlockedReactions = state.profile?.unlockedReactions ?: emptyList()
  val gems = state.profile?.gems ?: 0

  Column(modifier = modifier.fillMaxSize()) {
    BackBar(title = "پیام‌های نبرد", onBack = onBack)

    Column(
      modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
      ) {
        GemChip(count = gems)
      }

      Text(
        text = "پیام‌های ویژه را اینجا با سرمایه بخر؛ بعد از خرید برای همیشه مال توست و در نبردها رایگان می‌فرستی.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )

      // The error line takes space only while the state carries a non-null error.
      if (state.error != null) {
        Text(
          text = state.error!!.orEmpty(),
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.bodySmall,
        )
      }

      SectionCard {
        QuickMessages.premiumMessages.forEach { message ->
          val unlocked = unlockedReactions.contains(message.id)
          Row(
            modifier = Modifier
              .fillMaxWidth()
              .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // Weight 1f lets the message text take the leftover width, which pushes the badge or
            // button to the row's end.
            Text(
              text = message.text,
              style = MaterialTheme.typography.bodyLarge,
              modifier = Modifier.weight(1f),
            )
            // The check is by message id, so a message id that appears in the unlocked list shows
            // the badge and no button.
            if (unlocked) {
              Box(
                modifier = Modifier
                  .clip(RoundedCornerShape(50))
                  .background(correctGreen.copy(alpha = 0.14f))
                  .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
              ) {
                Text(
                  text = "خریداری‌شده",
                  color = correctGreen,
                  fontWeight = FontWeight.Bold,
                  style = MaterialTheme.typography.labelMedium,
                )
              }
            } else {
              // The button is enabled only when gems are at least the cost, so with a cost of 6 a
              // balance of 5 disables it and 6 enables it.
              Button(
                onClick = { viewModel.unlockReaction(message.id) },
                enabled = gems >= BATTLE_MESSAGE_GEM_COST,
              ) {
                // The price is split across two Text children that Button lays out side by side,
                // and the cost is converted to Persian digits.
                Text("خرید (${BATTLE_MESSAGE_GEM_COST.toPersianDigits()} ")
                Text("سرمایه)")
              }
            }
          }
        }
      }
    }
  }
}
