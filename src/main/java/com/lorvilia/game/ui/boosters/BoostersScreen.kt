/*
 * Shows the booster catalog, with each booster's price and owned count, and lets the player buy
 * one. BoostersScreen gets a BoostersViewModel, collects its state, starts one load and passes
 * one-shot messages to a snackbar. From that state it shows a loading, error or empty box, or a
 * list made of a gold intro card and then one OpportunityCard per catalog entry. Each card joins
 * the booster definition with the inventory quantity and the in-flight purchase type. Buy taps go
 * back to vm.buy with the booster's type, and StockBadge draws the owned count.
 */
package com.lorvilia.game.ui.boosters

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.CoinChip
import com.lorvilia.game.ui.components.EmptyBox
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.components.GemChip
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.boosterNames
import com.lorvilia.game.ui.components.boosterVisual
import com.lorvilia.game.ui.theme.Gold
import com.lorvilia.game.ui.theme.GoldLight
import com.lorvilia.game.ui.theme.TextPrimary
import com.lorvilia.game.util.toPersianDigits

/** Catalog + purchase. */
@Composable
fun BoostersScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The factory builds the ViewModel only when the owner has none, so recomposition reuses the
    // same instance and its state.
    val vm: BoostersViewModel = viewModel(factory = BoostersViewModel.Factory)
    // Every branch below reads this one snapshot, which is refreshed on each emission of vm.state.
    val state by vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // Keyed on Unit, so load runs once when the screen enters composition, not on recomposition;
    // the ErrorBox retry calls load again by hand.
    LaunchedEffect(Unit) { vm.load() }
    // Keyed on the message, so a new message restarts the effect. showSnackbar suspends until the
    // snackbar closes, so consumeMessage runs only after that. If the key changes first, this
    // coroutine is cancelled and the new message takes over.
    LaunchedEffect(state.message) {
        state.message?.let { msg ->
            snackbar.showSnackbar(msg.text)
            vm.consumeMessage()
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            GameTopBar(
                title = "فرصت‌ها",
                onBack = onBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color.Transparent,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Loading and error replace the list only while the catalog is empty, so a reload or
            // failure with items already shown keeps the list. For example, isLoading true with
            // three items renders the list.
            when {
                state.isLoading && state.catalog.isEmpty() -> LoadingBox()
                // The state is read through a delegate, so no smart cast applies and the elvis
                // fallback is needed to get a non-null String.
                state.error != null && state.catalog.isEmpty() ->
                    ErrorBox(state.error ?: "خطا در بارگذاری") { vm.load() }
                state.catalog.isEmpty() -> EmptyBox("فرصتی موجود نیست")
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // The intro card is the first lazy item, so it scrolls away with the list and
                    // is not pinned.
                    item {
                        // Gold intro card
                        val shape = RoundedCornerShape(26.dp)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(shape)
                                .background(
                                    Brush.linearGradient(listOf(Gold.copy(alpha = 0.32f), GoldLight.copy(alpha = 0.1f))),
                                )
                                .border(1.5.dp, Gold.copy(alpha = 0.55f), shape)
                                .padding(horizontal = 18.dp, vertical = 20.dp),
                        ) {
                            ArtIcon(GameArt.oppBanner, size = 52.dp, contentDescription = null)
                            Spacer(Modifier.width(14.dp))
                            Column(Modifier.weight(1f)) {
                                Text(
                                    "در.می.پیام",
                                    color = Gold,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold,
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    "لذّت تجربه شهود، در.می.پیام. فرصتی بخر و طعم پیروزی را بچش!",
                                    color = TextPrimary,
                                    fontWeight = FontWeight.Medium,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                    }
                    // owned is the quantity of the first inventory entry whose type matches, or 0
                    // when there is none. Only the card whose type equals buyingType shows
                    // loading. All cards are disabled while any purchase is in flight, so this
                    // screen starts one buy at a time.
                    items(state.catalog) { def ->
                        val owned = state.inventory.firstOrNull { it.type == def.type }?.quantity ?: 0
                        OpportunityCard(
                            def = def,
                            owned = owned,
                            buying = state.buyingType == def.type,
                            purchaseEnabled = state.buyingType == null,
                        ) { vm.buy(def.type) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one booster card: an icon tile, the name, an optional description and a price chip, with
 * the stock badge and buy button below. Every colour comes from the booster's accent.
 */
@Composable
private fun OpportunityCard(
    def: BoosterDef,
    owned: Int,
    buying: Boolean,
    purchaseEnabled: Boolean,
    onBuy: () -> Unit,
) {
    // A local display name for the type takes priority, and def.title is used only when
    // boosterNames has no entry.
    val name = boosterNames[def.type] ?: def.title
    val visual = boosterVisual(def.type)
    val shape = RoundedCornerShape(22.dp)
    // The two background calls stack: the opaque surface colour first, then an accent gradient
    // that fades to transparent across the width.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .background(
                Brush.horizontalGradient(
                    listOf(visual.accent.copy(alpha = 0.22f), Color.Transparent),
                ),
            )
            .border(1.5.dp, visual.accent.copy(alpha = 0.55f), shape)
            .padding(14.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .clip(RoundedCornerShape(18.dp))
                    .background(visual.accent.copy(alpha = 0.14f))
                    .padding(6.dp),
                contentAlignment = Alignment.Center,
            ) {
                ArtIcon(visual.art, size = 62.dp, contentDescription = name)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    name,
                    color = visual.accent,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Null, empty or whitespace-only descriptions skip both the spacer and the text.
                // The elvis below only satisfies the type.
                if (!def.description.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        def.description ?: "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            // A positive gem price wins. For example, priceGems 5 with priceCoins 100 shows a gem
            // chip of 5. Otherwise the coin chip is shown, even when priceCoins is 0.
            if (def.priceGems > 0) GemChip(def.priceGems) else CoinChip(def.priceCoins)
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            StockBadge(owned = owned, accent = visual.accent)
            Spacer(Modifier.width(12.dp))
            // The weight gives the button all the width left after the badge and spacer.
            Box(Modifier.weight(1f)) {
                PrimaryButton(
                    text = "خرید",
                    onClick = onBuy,
                    enabled = purchaseEnabled,
                    loading = buying,
                )
            }
        }
    }
}

/**
 * Pill badge with the owned count, converted by toPersianDigits. Any count of 0 or below gets the
 * faded style: background alpha 0.10 against 0.22, border 0.25 against 0.60, and the
 * on-surface-variant text colour instead of the accent.
 */
@Composable
private fun StockBadge(owned: Int, accent: Color) {
    // RoundedCornerShape(50) is a percentage, so the corners are half the height and the badge
    // becomes a pill at any size.
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(accent.copy(alpha = if (owned > 0) 0.22f else 0.10f))
            .border(1.dp, accent.copy(alpha = if (owned > 0) 0.60f else 0.25f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(
            "موجودی: ${owned.toPersianDigits()}",
            color = if (owned > 0) accent else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}
