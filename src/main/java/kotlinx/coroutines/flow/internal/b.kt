package kotlinx.coroutines.flow.internal

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.util.withArguments

/**
 * The app's own small view, fragment and system-service helpers, kept under this short name: each
 * takes the value first and the object that it is set on last.
 */
object b {
    /** Puts [params] into [fragment]'s arguments Bundle, creating it when missing. */
    @JvmStatic
    fun <F : Fragment> E(fragment: F, vararg params: Pair<String, Any?>): F = fragment.withArguments(*params)

    /** The system's notification manager. */
    @JvmStatic
    fun j(context: Context): NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Sets [view]'s background to the plain [color] (0 clears it to transparent). */
    @JvmStatic
    fun n(@ColorInt color: Int, view: View) = view.setBackgroundColor(color)

    /** Sets the same [padding] in pixels on all four sides of [view]. */
    @JvmStatic
    fun p(padding: Int, view: View) = view.setPadding(padding, padding, padding, padding)

    /** Sets [view]'s right padding in pixels, keeping the other sides. */
    @JvmStatic
    fun r(padding: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, padding, view.paddingBottom)

    /** Sets [view]'s left padding in pixels, keeping the other sides. */
    @JvmStatic
    fun s(padding: Int, view: View) = view.setPadding(padding, view.paddingTop, view.paddingRight, view.paddingBottom)

    /** Sets [view]'s top and bottom padding in pixels, keeping the sides. */
    @JvmStatic
    fun x(padding: Int, view: View) = view.setPadding(view.paddingLeft, padding, view.paddingRight, padding)

    /** Sets [view]'s text colour. */
    @JvmStatic
    fun t(view: TextView, @ColorInt color: Int) = view.setTextColor(color)

    /** Sets [view]'s text from the string resource [textId]. */
    @JvmStatic
    fun v(view: TextView, @StringRes textId: Int) = view.setText(textId)
}
