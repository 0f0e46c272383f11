/*
 * Reuses the confirm button's click for the keyboard action, so the layouts reload only when the
 * edited text differs from the confirmed text.
 */
package internal.modules.app.screens.moments;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;

/** The keyboard's action on the page's text confirms a changed text. */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    private final MomentPreviewActivity activity;

    public EditorActionListener(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!activity.pageText.equals(activity.pageTextEdit.getText().toString())) activity.confirmTextImage.callOnClick();
        // False lets the system also run its default handling of the action.
        return false;
    }
}
