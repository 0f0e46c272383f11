package kotlinx.coroutines.flow

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.core.util.withArguments

/**
 * The app's own small fragment and view helpers under this short name: each takes the value first
 * and the object that it is set on last.
 */
object e_2 {
    /** Puts [params] into [fragment]'s arguments Bundle, creating it when missing. */
    @JvmStatic
    fun <F : Fragment> E(fragment: F, vararg params: Pair<String, Any?>): F = fragment.withArguments(*params)

    /** Sets [view]'s bottom padding in pixels, keeping the other sides. */
    @JvmStatic
    fun p(padding: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
}
