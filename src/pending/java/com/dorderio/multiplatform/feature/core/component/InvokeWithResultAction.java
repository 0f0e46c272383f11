/*
 * Defers a call of a Function1 on a stored value. The constructor captures both, and invoke
 * applies the block to that value, ignores its result and returns Unit.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import le.a_2;
import u1.d_2;

public final class InvokeWithResultAction implements a_2 {
    public InvokeWithResultAction(Function1 _block, d_2 _result) {
        this._block = _block;
        this._result = _result;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final Function1 _block;
    public final d_2 _result;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        // Nothing is cached, so each invoke runs the block again with the same captured value.
        _block.invoke(_result);
        return Unit.INSTANCE;
    }
}
