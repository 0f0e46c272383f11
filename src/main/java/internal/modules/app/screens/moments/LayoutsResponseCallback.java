package internal.modules.app.screens.moments;

import android.view.View;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.network.ApiRequestCallback;
import com.dorderio.core.util.Logger;

import internal.modules.app.ui.list.preview.PreviewAdapter;

import org.json.JSONException;

/**
 * The layouts that the back-end offers for the photos: a page each, shown in the list; the photos
 * are then uploaded for the previews, unless they were already, and the previews asked for.
 */
public final class LayoutsResponseCallback extends ApiRequestCallback {
    private final MomentPreviewActivity activity;

    public LayoutsResponseCallback(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse() throws JSONException {
        if (!response.has("layout_names")) {
            Logger.showToast(activity, "Could not get available options!");
            activity.onBackPressed();
            return;
        }
        activity.layoutNames = response.getJSONArray("layout_names");
        activity.createPages(activity.layoutNames.length());
        activity.adapter = new PreviewAdapter(activity, activity.pages, activity.previewList);
        activity.previewList.setAdapter(activity.adapter);
        // A new adapter starts the list at its start.
        activity.allPixels = 0;
        activity.previewList.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        if (activity.pageData == null) activity.uploadPhotos();
        else activity.requestMomentPreview();
    }
}
