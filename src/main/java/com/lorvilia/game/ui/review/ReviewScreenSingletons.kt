/*
 * Holds two fixed Compose content blocks: a centered completion message and a flag-icon label for
 * a report button. As vals of an object, each lambda is created once and the same instance is
 * reused.
 */
package com.lorvilia.game.ui.review

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.theme.GameArt

internal object ReviewScreenSingletons {

  /**
   * Stacks the rocket art, a 10dp gap, a bold white heading and a slightly faded subtitle, all
   * centered horizontally.
   */
  val columnContent: @Composable () -> Unit = {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
      ArtIcon(
        art = GameArt.rocket,
        size = 68.dp,
      )
      Spacer(Modifier.height(10.dp))
      Text(
        "مرور کامل شد",
        style = MaterialTheme.typography.headlineSmall,
        color = Color.White,
        fontWeight = FontWeight.ExtraBold,
      )
      Text(
        "همه کارت\u200cهای امروز را مرور کردی",
        style = MaterialTheme.typography.bodyMedium,
        color = Color.White.copy(alpha = 0.9f),
      )
    }
  }

  /**
   * The RowScope receiver lets this serve as a button's row content; the icon needs no description
   * because the text beside it labels it.
   */
  val reportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Flag,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text("گزارش سوال")
  }

}
