/*
 * A Function2 wrapper around VideoEditorActivity.handleResult that takes the activity and a
 * Boolean and returns the handler's value.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class VideoEditorResultFunction implements Function2 {
    public VideoEditorResultFunction() {}

    public VideoEditorResultFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object activity, Object flag) {
        // An argument of the wrong type fails at these casts with ClassCastException.
        return VideoEditorActivity.handleResult((VideoEditorActivity)activity, (Boolean)flag);
    }
}
