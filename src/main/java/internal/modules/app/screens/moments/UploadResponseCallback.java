package internal.modules.app.screens.moments;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.network.ApiRequestCallback;

import org.json.JSONException;

/** The photos as the back-end keeps them for the previews ("server_photos"); the previews are asked for next. */
public final class UploadResponseCallback extends ApiRequestCallback {
    private final MomentPreviewActivity activity;

    public UploadResponseCallback(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse() throws JSONException {
        activity.pageData = response.getJSONArray("server_photos");
        activity.requestMomentPreview();
    }
}
