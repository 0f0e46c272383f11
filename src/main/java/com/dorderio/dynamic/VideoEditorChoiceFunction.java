/*
 * Adapts VideoEditorActivity.handleChoice to Kotlin's Function2 by casting the first argument to
 * the activity and the second to Boolean.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class VideoEditorChoiceFunction implements Function2 {
    public VideoEditorChoiceFunction() {}

    /**
     * The int argument is ignored, and instances hold no state.
     */
    public VideoEditorChoiceFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object activity, Object flag) {
        return VideoEditorActivity.handleChoice((VideoEditorActivity)activity, (Boolean)flag);
    }
}
