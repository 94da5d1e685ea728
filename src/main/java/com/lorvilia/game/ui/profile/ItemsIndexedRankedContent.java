package com.lorvilia.game.ui.profile;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.lorvilia.game.data.model.ClassLeaderboardEntry;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

// Item content for the rows after the top ten; ranks start at 11.
public final class ItemsIndexedRankedContent implements Function4 {
    final List items;
    final Function1 onBattle;

    public ItemsIndexedRankedContent(List items, Function1 onBattle) {
        this.items = items;
        this.onBattle = onBattle;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma");
        int dirty;
        // When the caller passes no known state for scope or index, they are compared here so an
        // unchanged row can skip recomposing.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body runs only if scope or index changed or skipping is not allowed; otherwise
        // skipToGroupEnd keeps the previous output.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2039820996, dirty, -1,
                        "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)");
            }
            ClassLeaderboardEntry item = (ClassLeaderboardEntry) items.get(index);
            // This group has to close before tracing ends and before the return, so the composer's
            // groups stay balanced.
            composer.startReplaceGroup(599026832);
            ComposerKt.sourceInformation(composer, "CN(index,entry)*196@8529L65:ClassLeaderboardScreen.kt#fh7oe5");
            // The rank is the index plus a fixed 11, so index 0 shows 11 and index 4 shows 15,
            // whatever the size of the list above.
            ClassLeaderboardScreenKt.RankedItem(index + 11, item, onBattle, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
