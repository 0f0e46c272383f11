/*
 * Adapts BookmarkListComposableKt.C to the two-argument invoke of o_2, casting the arguments to
 * Bookmark and String before delegating.
 */
package io.nutrient.presentation.bookmarks;

import com.pspdfkit.bookmarks.Bookmark;

import le.o_2;

public final class j_2 implements o_2 {
    public j_2() {}

    @Override
    public final Object invoke(Object o, Object o2) {
        return BookmarkListComposableKt.C((Bookmark) o, (String) o2);
    }

    public j_2(int i) {}
}
