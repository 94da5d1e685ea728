package com.lorvilia.game.ui.profile;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.lorvilia.game.data.model.ClassLeaderboardEntry;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

// Item content for the top-10 rows; the rank counts on from listedFrom.
public final class ItemsIndexedTop10Content implements Function4 {
    final List items;
    final int listedFrom;
    final Function1 onBattle;

    public ItemsIndexedTop10Content(List items, int listedFrom, Function1 onBattle) {
        this.items = items;
        this.listedFrom = listedFrom;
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
            composer.startReplaceGroup(712637668);
            ComposerKt.sourceInformation(composer, "CN(index,entry)*180@7821L76:ClassLeaderboardScreen.kt#fh7oe5");
            // The rank is one-based and continues from listedFrom. For example, listedFrom 0 with
            // index 0 gives rank 1, and listedFrom 3 with index 2 gives rank 6.
            ClassLeaderboardScreenKt.Top10Item(listedFrom + index + 1, item, onBattle, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
