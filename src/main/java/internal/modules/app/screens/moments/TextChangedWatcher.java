/*
 * On every edit, the new text is compared with the activity's confirmed pageText. The before and
 * after callbacks do nothing, so only onTextChanged acts.
 */
package internal.modules.app.screens.moments;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.utilities.ViewUtils;

/** The confirm button of the page's text shows while the text differs from the confirmed one. */
public final class TextChangedWatcher implements TextWatcher {
    private final MomentPreviewActivity activity;

    public TextChangedWatcher(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing the confirmed text back hides the button again. It fades over 500 ms, and false
        // keeps the view in the layout while hidden.
        ViewUtils.setVisible(activity.confirmTextImage, !activity.pageText.equals(s.toString()), 500L, false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
