package internal.modules.app.screens.moments;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.network.ApiRequestCallback;

import org.json.JSONArray;
import org.json.JSONException;

/** The back-end's previews of the pages, one for each layout in order, given to the pages and shown. */
public final class PreviewResponseCallback extends ApiRequestCallback {
    private final MomentPreviewActivity activity;

    public PreviewResponseCallback(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object parseResponse() throws JSONException {
        JSONArray previews = new JSONArray(responseString);
        for (int i = 0; i < activity.pages.size(); i++) {
            activity.pages.get(i).joPagePreview = previews.getJSONObject(i);
        }
        activity.adapter.refresh();
        return null;
    }
}
