/*
 * Runs the wrapped action on each invoke, discards whatever that action returns, and returns
 * Unit.INSTANCE in its place.
 */
package io.nutrient.presentation.documentinfo;

import kotlin.Unit;

import le.a_2;

public final class j_2 implements a_2 {
    public final a_2 a;

    public j_2(a_2 action) {
        this.a = action;
    }

    @Override
    public final Object invoke() {
        a.invoke();
        return Unit.INSTANCE;
    }
}
