/*
 * A Function1 that hands an AlertBuilder to VideoEditorActivity.configureAlert and returns that
 * method's result, so the static configuration step can be passed around as a value.
 */
package com.dorderio.dynamic;

import com.dorderio.core.util.AlertBuilder;

import kotlin.jvm.functions.Function1;

public final class VideoEditorConfigureAlertFunction implements Function1 {
    public VideoEditorConfigureAlertFunction() {}

    public VideoEditorConfigureAlertFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object builder) {
        // An argument that is not an AlertBuilder fails at this cast.
        return VideoEditorActivity.configureAlert((AlertBuilder)builder);
    }
}
