package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import le.a_2;

public final class DelegatingAction implements a_2 {
    public DelegatingAction(a_2 _inner) {
        this._inner = _inner;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final a_2 _inner;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        // The inner action's result is discarded and Unit returned; a null inner throws here, not
        // at construction.
        _inner.invoke();
        return Unit.INSTANCE;
    }
}
