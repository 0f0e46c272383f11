package intents

import android.content.Context
import android.content.Intent
import com.dorderio.core.util.createIntent

/** Builds and starts the intents for the program's own activities, with extras given as pairs. */
object IntentBuilder {
    /** An intent for the activity [cls], with [params] as extras. */
    @JvmStatic
    fun create(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = createIntent(context, cls, *params)

    /** Starts the activity [cls] from [context], with [params] as extras. */
    @JvmStatic
    fun start(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>) = context.startActivity(create(context, cls, *params))

    /** An intent for the activity or service [cls], with [params] as extras. */
    @JvmStatic
    fun createIntent(context: Context, cls: Class<*>, params: Array<Pair<String, Any?>>): Intent = createIntent(context, cls, *params)
}
