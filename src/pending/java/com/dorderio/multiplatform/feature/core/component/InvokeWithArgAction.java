/*
 * Binds a one-argument function to a fixed argument. On each no-argument invoke, it calls the
 * function with that argument and returns Unit.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import le.a_2;
import y1.c_2;

public final class InvokeWithArgAction implements a_2 {
    public InvokeWithArgAction(Function1 _block, c_2 _argument) {
        this._block = _block;
        this._argument = _argument;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final Function1 _block;
    public final c_2 _argument;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        // The block's own return value is discarded, and any exception it throws propagates to the
        // caller.
        _block.invoke(_argument);
        return Unit.INSTANCE;
    }
}
