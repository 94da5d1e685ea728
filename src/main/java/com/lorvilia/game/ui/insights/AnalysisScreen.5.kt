package com.lorvilia.game.ui.insights

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.correctGreen

// Lists each prepared request with its title and optional note; tapping a row opens its link.
@Composable
private fun ReadyRequestsCard(requests: List<ContentRequestView>, onOpen: (String) -> Unit) {
    // With no requests the whole card, header included, is left out.
    if (requests.isEmpty()) return
    SectionCard(title = "محتوای آماده‌شده برای تو") {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows have no keys, so Compose matches them by position; a change in order or length
            // can move remembered state to another request.
            requests.forEach { r ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { r.link?.let(onOpen) }
                        .padding(8.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // A missing step title falls back to the fixed label rather than leaving
                        // the row without text.
                        Text(r.stepTitle ?: "درس", style = MaterialTheme.typography.bodyMedium, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                        // A blank note is dropped rather than shown as an empty line, so the title
                        // row keeps its height.
                        r.note?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    Pill("محتوای شما آماده شد!", correctGreen)
                }
            }
        }
    }
}
