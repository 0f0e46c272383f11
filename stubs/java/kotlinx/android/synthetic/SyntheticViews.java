// Stand-in for the view lookups that Kotlin Android Extensions generated (kotlinx.android.synthetic,
// in no compiler of Kotlin 2): each layout's package below holds extension properties that find
// the view by its id through this class, null when there is no view, as the generated ones did.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.Fragment;

/** Finds the views that the synthetic properties name. */
public final class SyntheticViews {
    private SyntheticViews() {}

    /** The view [id] in the fragment's view; null without a view or such a view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The view [id] in the activity's window; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** The view [id] under the view; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
