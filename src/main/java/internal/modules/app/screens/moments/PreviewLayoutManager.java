package internal.modules.app.screens.moments;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;

/**
 * Lays the previews out side by side, with room beyond the screen, so that the pages next to the
 * selected one stay attached: the preview screen finds its pages among the attached views.
 */
public final class PreviewLayoutManager extends LinearLayoutManager {
    private final MomentPreviewActivity activity;

    public PreviewLayoutManager(Context context, MomentPreviewActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        int extra = (int) activity.previewViewWidth / 2;
        extraLayoutSpace[0] = extra;
        extraLayoutSpace[1] = extra;
    }
}
