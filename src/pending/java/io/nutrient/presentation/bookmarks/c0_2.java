/*
 * Adapts BookmarkListItemKt.h() into a no-argument invoke and returns its result unchanged.
 */
package io.nutrient.presentation.bookmarks;

public final class c0_2 implements le.a_2 {
    public c0_2() {}

    @Override
    public final Object invoke() {
        return BookmarkListItemKt.h();
    }

    public c0_2(int i) {}
}
