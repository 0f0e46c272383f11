package internal.modules.app.screens.moments;

import android.view.View;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.core.util.KeyboardKt;

import internal.modules.app.util.view.Prefs;

/**
 * Confirms the page's text: the layouts are asked for again with it, since the back-end lays the
 * pages out around it, and the filter goes back to normal.
 */
public final class ConfirmTextClickListener implements View.OnClickListener {
    private final MomentPreviewActivity activity;

    public ConfirmTextClickListener(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageText = activity.pageTextEdit.getText().toString();
        activity.selectFilterItem(0);
        activity.appliedFilter = 0;
        activity.confirmTextImage.setVisibility(View.GONE);
        activity.previewList.setVisibility(View.INVISIBLE);
        Prefs.fadeIn(activity.progressBar, 300);
        activity.loadLayouts(activity.photoData);
        KeyboardKt.hideKeyboard(activity.pageTextEdit);
    }
}
