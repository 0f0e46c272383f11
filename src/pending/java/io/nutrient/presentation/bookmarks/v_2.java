/*
 * Adapts BookmarkListComposableKt$a.k to Function1: invoke casts its argument to DismissValue and
 * passes it along with the captured function and Bookmark.
 */
package io.nutrient.presentation.bookmarks;

import androidx.compose.material.DismissValue;

import com.pspdfkit.bookmarks.Bookmark;

import kotlin.jvm.functions.Function1;

public final class v_2 implements Function1 {
    public final Function1 a_5;
    public final Bookmark b;

    public v_2(Function1 onDismiss, Bookmark bookmark) {
        this.a_5 = onDismiss;
        this.b = bookmark;
    }

    @Override
    public final Object invoke(Object o) {
        BookmarkListComposableKt$a.k(a_5, b, (DismissValue) o);
        // The answer is TRUE whichever DismissValue arrived, provided k completes without
        // throwing.
        return Boolean.TRUE;
    }
}
