/*
 * Provides a no-argument invoke that does nothing and returns Kotlin's Unit.INSTANCE.
 */
package io.nutrient.presentation.bookmarks;

import kotlin.Unit;

public final class b_2 implements le.a_2 {
    public b_2() {}

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    public b_2(int i) {}
}
