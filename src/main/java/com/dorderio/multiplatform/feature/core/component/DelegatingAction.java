/*
 * Wraps another zero-argument function, runs it on invoke, and returns Unit in place of whatever
 * the wrapped function returned.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DelegatingAction implements Function0 {
    public DelegatingAction(Function0 _inner) {
        // A null inner function is accepted here and fails only when invoke is called, with a
        // NullPointerException.
        this._inner = _inner;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final Function0 _inner;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        _inner.invoke();
        return Unit.INSTANCE;
    }
}
