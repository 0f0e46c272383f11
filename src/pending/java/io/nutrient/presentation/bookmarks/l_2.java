/*
 * Adapts BookmarkListComposableKt.E to the two-argument invoke of o_2, casting the arguments to
 * Bookmark and Integer before delegating.
 */
package io.nutrient.presentation.bookmarks;

import com.pspdfkit.bookmarks.Bookmark;

import le.o_2;

public final class l_2 implements o_2 {
    public l_2() {}

    @Override
    public final Object invoke(Object o, Object o2) {
        return BookmarkListComposableKt.E((Bookmark) o, (Integer) o2);
    }

    public l_2(int i) {}
}
