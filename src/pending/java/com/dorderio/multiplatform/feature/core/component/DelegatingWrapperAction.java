package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import le.a_2;

public final class DelegatingWrapperAction implements a_2 {
    public DelegatingWrapperAction(a_2 _inner) {
        this._inner = _inner;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final a_2 _inner;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        // Whatever the inner action returns is dropped, so callers always get Unit; a null inner
        // throws only on invoke.
        _inner.invoke();
        return Unit.INSTANCE;
    }
}
