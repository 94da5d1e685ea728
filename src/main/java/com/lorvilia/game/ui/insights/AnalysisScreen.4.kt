package com.lorvilia.game.ui.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.WeakTopic
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.util.toPersianDigits

// Weak-topics card: lists each weak topic with its accuracy bar and the state of
// its content request. Topics are clickable only while no request is being sent.
@Composable
private fun WeakTopicsCard(
    topics: List<WeakTopic>,
    requests: List<ContentRequestView>,
    requesting: String?,
    onTopic: (WeakTopic) -> Unit,
) {
    SectionCard(title = "درس‌هایی که به تمرین نیاز دارند") {
        if (topics.isEmpty()) {
            Text(
                "هنوز داده‌ی کافی نیست؛ وقتی در هر درس چند سوال جواب بدهی، ضعیف‌ترین‌ها اینجا می‌آیند.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Early return from the card's content lambda leaves only the not-enough-data message,
            // without the hint text or the list.
            return@SectionCard
        }
        Text(
            "روی هر درس بزن تا محتوای آموزشی آن برایت آماده شود.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            topics.forEach { t ->
                // A fresher request from the live list wins over the one stored on the topic.
                val liveReq = requests.firstOrNull { it.stepId == t.stepId } ?: t.request
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                        .clickable(enabled = requesting == null) { onTopic(t) }
                        .padding(10.dp),
                ) {
                    BarRow(
                        title = t.stepTitle,
                        fraction = (t.accuracy ?: 0.0).toFloat(),
                        percentText = pct(t.accuracy),
                        tint = accuracyTint(t.accuracy),
                        subtitle = "${t.chapterTitle} · ${t.courseTitle} · ${t.answers.toPersianDigits()} پاسخ",
                    )
                    when {
                        // Ready is checked before the generic non-null case, so a finished request
                        // shows the green pill instead of the preparing one.
                        liveReq?.isReady == true -> {
                            Spacer(Modifier.height(6.dp))
                            Pill("محتوای شما آماده شد! برای دیدن بزن", correctGreen)
                        }
                        liveReq != null -> {
                            Spacer(Modifier.height(6.dp))
                            Pill("در حال آماده‌سازی محتوا…", starGold)
                        }
                        // This pill shows only when no request exists for the topic yet, so a
                        // submission in flight never hides a pending or ready state that is
                        // already known.
                        requesting == t.stepId -> {
                            Spacer(Modifier.height(6.dp))
                            Pill("در حال ثبت درخواست…", gemCyan)
                        }
                    }
                }
            }
        }
    }
}
