/*
 * Works as a pass-through: invoke calls the wrapped Function0 once and returns Unit whatever the
 * inner result is.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DelegatingWrapperAction implements Function0 {
    public DelegatingWrapperAction(Function0 _inner) {
        this._inner = _inner;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final Function0 _inner;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        // Exceptions from the inner function propagate, and Unit is returned only when the inner
        // call completes normally.
        _inner.invoke();
        return Unit.INSTANCE;
    }
}
