package base.shared.core.ui

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AsyncContext
import com.dorderio.core.util.doAsync
import com.dorderio.core.base.findActivity

/** Background work for a screen, and dialogs shown while the screen is there. */
object UiTasks {
    /** Runs [task] in the background; its uiThread blocks run while [owner] is still there. */
    @JvmStatic
    fun <T> runAsync(owner: T, task: AsyncContext<T>.() -> Unit) = owner.doAsync(task)

    /** Shows the dialog that [builder] makes unless its activity is gone; the dialog, or null. */
    @JvmStatic
    fun show(builder: AlertDialog.Builder): AlertDialog? {
        val activity = builder.context.findActivity()
        if (activity != null && (activity.isFinishing || activity.isDestroyed))
            return null
        return builder.show()
    }
}
