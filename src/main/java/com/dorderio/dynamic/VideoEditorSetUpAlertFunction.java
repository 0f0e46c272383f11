/*
 * Adapts VideoEditorActivity.setUpAlert to Function1 so that an AlertBuilder setup step can be
 * stored and run later. The call returns whatever setUpAlert yields.
 */
package com.dorderio.dynamic;

import com.dorderio.core.util.AlertBuilder;

import kotlin.jvm.functions.Function1;

public final class VideoEditorSetUpAlertFunction implements Function1 {
    public VideoEditorSetUpAlertFunction() {}

    /**
     * The int argument has no effect.
     */
    public VideoEditorSetUpAlertFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object builder) {
        return VideoEditorActivity.setUpAlert((AlertBuilder)builder);
    }
}
