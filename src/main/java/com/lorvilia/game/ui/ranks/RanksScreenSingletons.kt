/*
 * Holds fixed Compose content lambdas for the ranks screen as fields of one stateless object: a
 * tab icon, lazy-list section headers, an empty content block, a close label and a league help
 * card. Callers pass each field into a slot that takes composable content, and the receiver type
 * of the field decides which slot it fits. Because nothing here holds state, the fields can be
 * read in any order.
 */
package com.lorvilia.game.ui.ranks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.EmptyBox
import com.lorvilia.game.ui.components.SectionHeader
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.xpViolet

/** لامبداهای ترکیب‌پذیر ثابتِ صفحهٔ رتبه‌ها. */
internal object RanksScreenSingletons {
  /**
   * Each field holds one fixed composable body, so the same lambda instance is reused on every
   * recomposition instead of being rebuilt.
   */
  val classesTabIcon: @Composable () -> Unit = {
      ArtIcon(GameArt.school, size = 22.dp)
    }
  /**
   * The LazyItemScope receiver means these headers fit only as item content in a lazy list, such
   * as item(content = podiumHeader).
   */
  val podiumHeader: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("سکوی قهرمانان")
    }
  val rankingHeader: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("رتبه\u200cبندی")
    }
  val yourPlaceHeader: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("جایگاه شما")
    }
  // محتوای خالی
  val emptyContent: @Composable () -> Unit = {
    }
  /**
   * The RowScope receiver matches slots whose content runs inside a Row, such as the content
   * parameter of a Material3 button.
   */
  val closeText: @Composable RowScope.() -> Unit = {
      Text("بستن")
    }
  /**
   * Clip comes before background so the violet fill at 10% alpha is cut to the 16dp rounded
   * corners. Padding comes last so the 14dp inset stays inside the tinted area.
   */
  val leagueHelpCard: @Composable LazyItemScope.() -> Unit = {
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .clip(RoundedCornerShape(16.dp))
          .background(xpViolet.copy(alpha = 0.1f))
          .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
      ) {
        Text(
          "لیگ چطور کار می\u200cکند؟",
          color = xpViolet,
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleSmall
        )
        Text(
          "در لیگ، هر رده فقط با هم\u200cرده\u200cهای خودش سنجیده می\u200cشود: تو با ۳۰ نفر از همان رده و همان پایه در یک گروه هفتگی هستی.",
          style = MaterialTheme.typography.bodySmall
        )
        Text(
          "رتبه\u200cات با «دانش هفته» تعیین می\u200cشود؛ دانش با تمرین درس\u200cها، بردن نبردها، مرور هوشمند و انجام ماموریت\u200cها به دست می\u200cآید.",
          style = MaterialTheme.typography.bodySmall
        )
        Text(
          "آخر هفته ۵ نفر اول به رده بالاتر می\u200cروند (صعود) و ۵ نفر آخر یک رده پایین می\u200cآیند (سقوط). بقیه در همان رده می\u200cمانند.",
          style = MaterialTheme.typography.bodySmall
        )
      }
    }
  /**
   * This placeholder fills a single lazy-list item when there are no league members to list.
   */
  val noLeagueMembers: @Composable LazyItemScope.() -> Unit = {
      EmptyBox("عضوی در لیگ نیست")
    }
}
