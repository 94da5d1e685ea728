/*
 * Holds the learn screen's fixed UI pieces as composable lambdas: button labels, the header
 * banner, the intro card, a bottom spacer, an add-question icon and the scratch-pad and report
 * button contents. Each lambda lives in a singleton object and is built once, so callers pass the
 * same instance on every recomposition. Labels use a RowScope receiver so they fit button content
 * slots, and the list pieces use LazyItemScope so they can be handed straight to lazy list items.
 * The only link between the pieces is that headerBanner reuses headerBannerContent.
 */
@file:Suppress("ktlint")

package com.lorvilia.game.ui.learn

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.XpViolet

object LearnScreenSingletons {
  //region Button labels

  @JvmField
  val buySecondChanceText: @Composable (RowScope.() -> Unit) =
      @Composable {
    Text(text="خرید با ۱ سرمایه")
  }

  @JvmField
  val continueText: @Composable (RowScope.() -> Unit) =
      @Composable {
    Text(text="نه، ادامه بده")
  }

  @JvmField
  val celebrationOkText: @Composable (RowScope.() -> Unit) =
      @Composable {
    Text(text="عالی!")
  }

  //endregion
  //region Banner, cards and icons

  @JvmField
  val headerBannerContent: @Composable (() -> Unit) = @Composable {
    // SpaceBetween pushes the two 62dp art icons to the edges and keeps the title column centred
    // between them.
    Row(modifier=Modifier.fillMaxWidth(), verticalAlignment=Alignment.CenterVertically,
        horizontalArrangement=Arrangement.SpaceBetween) {
      ArtIcon(art=GameArt.booksStack, size=62.dp)
      Column(horizontalAlignment=Alignment.CenterHorizontally) {
        Text(
          text="درس‌ها",
          style=MaterialTheme.typography.titleLarge,
          fontWeight=FontWeight.Bold,
          color=Color.White
        )
        Spacer(modifier=Modifier.height(4.dp))
        Text(
          text="موضوع مورد نظر خود را انتخاب کنید",
          style=MaterialTheme.typography.bodyMedium,
          color=Color.White.copy(alpha=0.85f)
        )
      }
      ArtIcon(art=GameArt.bookGlow, size=62.dp)
    }
  }

  /**
   * Wraps headerBannerContent in GradientBanner. The content is read from the object when this
   * lambda runs, so the same instance reaches GradientBanner every time.
   */
  @JvmField
  val headerBanner: @Composable (LazyItemScope.() -> Unit) = @Composable {
    GradientBanner(content=LearnScreenSingletons.headerBannerContent)
  }

  @JvmField
  val introCard: @Composable (LazyItemScope.() -> Unit) = @Composable {
    // Modifier order matters here: the bottom padding comes before clip and background, so the
    // 12dp gap stays outside the rounded surface. The 14dp padding comes after them, so it insets
    // the text inside the tinted card.
    Column(
      modifier =
          Modifier.fillMaxWidth().padding(bottom=12.dp).clip(shape=RoundedCornerShape(16.dp))
              .background(
              color=MaterialTheme.colorScheme.surface.copy(alpha=0.88f)
            ).padding(14.dp),
      horizontalAlignment=Alignment.Start
    ) {
      Text(
        text="هر درس رو می‌تونی چند بار تمرین کنی تا با انواع سوال‌ها آشنا بشی و هر دفعه امتیاز بگیری.",
        style=MaterialTheme.typography.bodyMedium
      )
      Spacer(modifier=Modifier.height(4.dp))
      // The second and third lines get bold colours, XpViolet and the theme primary, to set them
      // off from the plain first sentence.
      Text(
        text="هرچی دانشت بالاتر بره، سطحت هم بالاتر می‌ره.",
        style=MaterialTheme.typography.bodyMedium,
        color=XpViolet,
        fontWeight=FontWeight.Bold
      )
      Spacer(modifier=Modifier.height(4.dp))
      Text(
        text="با طرح سوال جدید انرژی بیشتر بگیر و جزو طراحان سوال باش!",
        style=MaterialTheme.typography.bodyMedium,
        color=MaterialTheme.colorScheme.primary,
        fontWeight=FontWeight.Bold
      )
    }
  }

  /**
   * Adds 16dp of empty space as the last list item, so the final card does not sit flush against
   * the bottom edge.
   */
  @JvmField
  val bottomSpacer: @Composable (LazyItemScope.() -> Unit) = @Composable {
    Spacer(modifier=Modifier.height(16.dp))
  }

  @JvmField
  val composeQuestionIcon: @Composable (() -> Unit) = @Composable {
    // A 32dp primary-coloured circle holds a centred 20dp white plus icon, which leaves a 6dp ring
    // on each side. Its content description is the only text for this control.
    Box(modifier=Modifier.size(32.dp).clip(shape=CircleShape).background(
        color=MaterialTheme.colorScheme.primary
      ),
        contentAlignment=Alignment.Center) {
      Icon(
        imageVector=Icons.Filled.Add,
        contentDescription="طرح سوال جدید",
        modifier=Modifier.size(20.dp),
        tint=Color.White
      )
    }
  }

  @JvmField
  val scratchPadButtonContent: @Composable (RowScope.() -> Unit) =
      @Composable {
    // The content description is null because the Text that follows already labels the button, so
    // the icon is decorative.
    Icon(imageVector=Icons.Filled.Edit, contentDescription=null, modifier=Modifier.size(18.dp))
    Spacer(modifier=Modifier.width(6.dp))
    Text(text="چک‌نویس")
  }

  @JvmField
  val reportQuestionButtonContent: @Composable (RowScope.() -> Unit) =
      @Composable {
    Icon(imageVector=Icons.Filled.Flag, contentDescription=null, modifier=Modifier.size(18.dp))
    Spacer(modifier=Modifier.width(6.dp))
    Text(text="گزارش سوال")
  }

  /**
   * Label for the button that finishes the session, placed in a RowScope like the other button
   * labels.
   */
  @JvmField
  val finishText: @Composable (RowScope.() -> Unit) =
      @Composable {
    Text(text="پایان")
  }

  //endregion
}
