/*
 * Captures six values and, on each no-argument invoke, passes them in constructor order to
 * BookmarkListComposableKt.s, returning its result. The constructor stores the list and state
 * objects by reference without copying them, so each call sees their contents as they stand at
 * invoke time rather than at construction.
 */
package io.nutrient.presentation.bookmarks;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlinx.coroutines.q0_2;

public final class p implements le.a_2 {
    public final le.a_2 a;
    public final q0_2 b;
    public final com.pspdfkit.internal.bookmarks.a_2 c;
    public final List d;
    public final LazyListState e;
    public final MutableState f;

    public p(le.a_2 onScroll, q0_2 coroutineScope, com.pspdfkit.internal.bookmarks.a_2 bookmarkSource, List bookmarks, LazyListState listState, MutableState selectionState) {
        this.a = onScroll;
        this.b = coroutineScope;
        this.c = bookmarkSource;
        this.d = bookmarks;
        this.e = listState;
        this.f = selectionState;
    }

    @Override
    public final Object invoke() {
        return BookmarkListComposableKt.s(a, b, c, d, e, f);
    }
}
