/*
 * Runs the wrapped action on each invoke, discards whatever that action returns, and returns
 * Unit.INSTANCE in its place.
 */
package io.nutrient.presentation.bookmarks;

import kotlin.Unit;

public final class n0_2 implements le.a_2 {
    public final le.a_2 a;

    public n0_2(le.a_2 action) {
        this.a = action;
    }

    @Override
    public final Object invoke() {
        a.invoke();
        return Unit.INSTANCE;
    }
}
