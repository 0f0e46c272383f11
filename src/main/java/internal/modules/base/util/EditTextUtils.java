package internal.modules.base.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** The layout helpers of the older screens. */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** The views of [layoutRes], not yet in a parent. */
    public static View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
