package com.dorderio.app

import android.app.Activity
import android.os.Bundle
import com.dorderio.app.utilities.RedirectTarget

/**
 * The activity that notifications open: it sends the user on to the [RedirectTarget] whose ordinal
 * comes under "index", with the "item" and "argAction" extras as its parameters, and closes.
 */
class RedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RedirectActivityHandlerFunction().invoke(this)
    }

    companion object {
        @JvmStatic
        fun handleActivity(activity: Activity): Any? {
            val intent = activity.intent
            val index = intent.getIntExtra("index", -1)
            RedirectTarget.values().getOrNull(index)
                ?.redirect(activity, intent.getStringExtra("item"), intent.getStringExtra("argAction"))
            activity.finish()
            return null
        }
    }
}
