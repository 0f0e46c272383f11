package com.dorderio.app.fragments

import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.util.withArguments

/**
 * Shows [screen], with [args] as its arguments, in this screen's container activity, with back
 * returning here; from another activity (the main activity's tabs), in a container activity of its own.
 */
fun Fragment.showScreen(screen: ScreenInfo, vararg args: Pair<String, Any?>) {
    val host = activity ?: return
    if (host is ContainerActivity) host.showFragment(screen.create().withArguments(*args), true)
    else startActivity(screen.toIntent().setClass(host, ContainerActivity::class.java).putExtras(androidx.core.os.bundleOf(*args)))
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
