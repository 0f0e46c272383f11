/*
 * A Kotlin Function1 that calls RecreatePlayerKt.createPlayer on the VideoEditorActivity it
 * receives.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function1;

public final class RecreatePlayerFunction implements Function1 {
    public RecreatePlayerFunction() {}

    public RecreatePlayerFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object activity) {
        RecreatePlayerKt.createPlayer((VideoEditorActivity)activity);
        // Unit is returned in place of any value, so Kotlin callers see a function that returns
        // Unit.
        return kotlin.Unit.INSTANCE;
    }
}
