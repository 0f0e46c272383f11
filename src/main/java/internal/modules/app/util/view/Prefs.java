package internal.modules.app.util.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.dorderio.app.utilities.ViewUtils;
import com.solrelix.dorderio.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/** The moment preview's view helpers: fades, and the blend filters with their second picture. */
public final class Prefs {
    private Prefs() {
    }

    /** Fades [view] in over [duration] ms. */
    public static void fadeIn(View view, long duration) {
        ViewUtils.setVisible(view, true, duration, false);
    }

    /**
     * Fades [view] out over [duration] ms, taking it out of the layout once hidden when [gone];
     * [endAction] runs after. [flags] tells which of the arguments after [view] the caller left at
     * their defaults, and is not read.
     */
    public static void fadeOut(View view, long duration, boolean gone, Runnable endAction, Object unused, int flags) {
        ViewUtils.setVisible(view, false, duration, gone);
        if (endAction != null) view.postDelayed(endAction, duration);
    }

    /** A new blend filter of [type] that lays the app's logo over the picture. */
    public static GPUImageTwoInputFilter newInstance(Context context, Class<? extends GPUImageTwoInputFilter> type) {
        try {
            GPUImageTwoInputFilter filter = type.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo));
            return filter;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No blend filter " + type.getSimpleName(), e);
        }
    }
}
