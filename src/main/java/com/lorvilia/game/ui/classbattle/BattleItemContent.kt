package com.lorvilia.game.ui.classbattle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lorvilia.game.data.model.BattlePair

class BattleItemContent(
    private val pairs: List<BattlePair>,
    private val onPlayPair: (BattlePair) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    // یک لامبدای composable در عمل تابعی است که composer و پرچم‌های تغییر را هم می‌گیرد.
    private val row: @Composable (BattlePair) -> Unit = { pair -> PairRow(pair, onPlayPair) }

    override fun invoke(
        items: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Low bits of changed record which parameters the caller already checked.
        var dirty = changed
        // When bits 1 and 2 are unset, items is compared here: 4 means changed, 2 means same.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(items)) 4 else 2
        }
        // Bits 0x30 hold the state of index; 32 means changed, 16 means same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Only when both parameters are known unchanged (dirty and 0x93 equal 146) may the body be
        // skipped.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Out-of-range index throws, so pairs must match the list's item count.
            val pair = pairs[index]
            composer.startReplaceGroup(-558368307)
            @Suppress("UNCHECKED_CAST")
            (row as (BattlePair, Composer, Int) -> Unit).invoke(pair, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
