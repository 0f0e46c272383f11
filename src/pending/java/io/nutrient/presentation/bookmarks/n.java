/*
 * Holds eight values fixed at construction and, on each two-argument invoke, forwards them in
 * constructor order to BookmarkListComposableKt.m, followed by the Composer and Integer it
 * receives, and returns that call's result. Because every field is final, each invocation passes
 * the same captured values; only the two invoke arguments vary, and wrong types for them fail
 * their casts with ClassCastException.
 */
package io.nutrient.presentation.bookmarks;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;

import le.o_2;

public final class n implements o_2 {
    public final Modifier a;
    public final com.pspdfkit.internal.bookmarks.a_2 b;
    public final le.a_2 c;
    public final Function1 d;
    public final o_2 e;
    public final Function1 f;
    public final o_2 g;
    public final int h;

    public n(Modifier modifier, com.pspdfkit.internal.bookmarks.a_2 bookmarkSource, le.a_2 emptyContent, Function1 onBookmarkClick, o_2 itemContent, Function1 onBookmarkDelete, o_2 headerContent, int flags) {
        this.a = modifier;
        this.b = bookmarkSource;
        this.c = emptyContent;
        this.d = onBookmarkClick;
        this.e = itemContent;
        this.f = onBookmarkDelete;
        this.g = headerContent;
        this.h = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        return BookmarkListComposableKt.m(a, b, c, d, e, f, g, h, (Composer) o, (Integer) o2);
    }
}
