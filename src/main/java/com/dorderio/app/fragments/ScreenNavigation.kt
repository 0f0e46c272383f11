package com.dorderio.app.fragments

import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.util.withArguments

/** Shows [screen], with [args] as its arguments, in this screen's container activity, with back returning here. */
fun Fragment.showScreen(screen: ScreenInfo, vararg args: Pair<String, Any?>) {
    (activity as? ContainerActivity)?.showFragment(screen.create().withArguments(*args), true)
}

/** This screen's "arg" arguments, to pass on to the screen it opens. */
fun Fragment.passedArgs(): List<Pair<String, Any?>> =
    arguments?.let { bundle -> bundle.keySet().filter { it.startsWith("arg") }.map { it to bundle.get(it) } }.orEmpty()

/** Hands [data] back to the screen's caller as an OK result and closes the screen. */
fun Fragment.finishWithResult(data: Intent) {
    activity?.run {
        setResult(android.app.Activity.RESULT_OK, data)
        finish()
    }
}
