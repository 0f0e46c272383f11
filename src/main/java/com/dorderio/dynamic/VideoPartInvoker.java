/*
 * Captures everything needed to update one video part: an enabled flag, the editor activity, the
 * part, its model and a track position. When invoked as a zero-argument Kotlin function, it
 * replays these values through VideoEditorActivity.updateVideoPart. All fields are final, so every
 * invocation repeats the same call with the same values.
 */
package com.dorderio.dynamic;

import com.dorderio.app.model.VideoPart;
import com.dorderio.app.model.VideoPartModel;

import kotlin.jvm.functions.Function0;

public final class VideoPartInvoker implements Function0 {
    public VideoPartInvoker(boolean enabled, VideoEditorActivity _editor, VideoPart _videoPart, VideoPartModel _partModel, int _trackPosition) {
        this.enabled = enabled;
        this._editor = _editor;
        this._videoPart = _videoPart;
        this._partModel = _partModel;
        this._trackPosition = _trackPosition;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final boolean enabled;
    public final VideoEditorActivity _editor;
    public final VideoPart _videoPart;
    public final VideoPartModel _partModel;
    /**
     * The track position is stored exactly as given, with no range check here.
     */
    public final int _trackPosition;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        // The arguments are passed in the same order as the constructor's parameters.
        return VideoEditorActivity.updateVideoPart(enabled, _editor, _videoPart, _partModel, _trackPosition);
    }
}
