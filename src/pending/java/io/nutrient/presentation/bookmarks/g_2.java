/*
 * Provides a no-argument invoke that does nothing and returns Kotlin's Unit.INSTANCE.
 */
package io.nutrient.presentation.bookmarks;

import kotlin.Unit;

public final class g_2 implements le.a_2 {
    public g_2() {}

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    public g_2(int i) {}
}
