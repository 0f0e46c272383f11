package intents

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Makes and starts the intents for the program's own activities, with extras given as pairs. */
object ActivityLauncher {
    /** An intent for the activity [cls], with [params] as extras. */
    @JvmStatic
    fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = com.dorderio.core.util.createIntent(context, cls, *params)

    /** Starts the activity [cls] from [activity], with [params] as extras. */
    @JvmStatic
    fun startActivity(activity: Activity, cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
        activity.startActivity(createIntent(activity, cls, *params))

    /** Starts the activity [cls] from [activity] for a result with [requestCode], with [params] as extras. */
    @JvmStatic
    fun startForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) =
        activity.startActivityForResult(createIntent(activity, cls, *params), requestCode)
}
