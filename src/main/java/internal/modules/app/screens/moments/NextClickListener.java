/*
 * Leads on only when the list has an adapter, a selected view and a first-page preview; the
 * uploader, built from the activity's media, applied filter name, page text and layout name, is
 * kept on the session holder, prepared, and then the tag screen opens.
 */
package internal.modules.app.screens.moments;

import android.content.Intent;
import android.view.View;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.fragments.moments.MomentTagActivity;
import com.dorderio.app.network.MomentUploader;
import com.dorderio.app.session.SessionHolder;
import com.dorderio.core.util.Logger;

import org.json.JSONException;

/**
 * Goes on with the selected layout: its photo sizes are taken, the moment's upload gets its photos
 * ready, and the tag screen opens.
 */
public final class NextClickListener implements View.OnClickListener {
    private final MomentPreviewActivity activity;

    public NextClickListener(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No adapter means the layouts have not arrived yet, so the tap does nothing.
        if (activity.adapter == null) return;
        // The previews have come once the first page holds one.
        if (activity.findSelectedView() == null || activity.pages == null || activity.pages.isEmpty()
                || activity.pages.get(0).joPagePreview == null) {
            Logger.showToast(activity, "Select at least one to continue!");
            return;
        }
        if (!activity.applySelectedLayout()) return;
        String layoutName;
        try {
            // Pages were made one per layout name, so the selected position picks that page's
            // name; a bad index is logged and the tap ends.
            layoutName = activity.layoutNames.getString(activity.adapter.selectedPosition);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }
        MomentUploader uploader = new MomentUploader(activity, activity.mediaList,
                activity.filters.names.get(activity.appliedFilter), activity.pageText, layoutName);
        SessionHolder.AppHolder.get().momentUploader = uploader;
        uploader.prepare();
        activity.startActivity(new Intent(activity, MomentTagActivity.class));
    }
}
