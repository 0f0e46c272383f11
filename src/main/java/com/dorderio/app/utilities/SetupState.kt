package com.dorderio.app.utilities

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Pops the account setup's steps off the activity's back stack: those down to and including the
 * entry named [name], or all of them when [name] is null.
 */
fun Activity?.clearSetupStack(name: String?) {
    (this as? FragmentActivity)?.supportFragmentManager?.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}

/**
 * Removes the setup extra [key] ("argReason", ...) from the intent that started the activity, or all
 * its extras when [key] is null, so that a recreated activity does not take up the setup again.
 */
fun Activity?.clearSetupFlags(key: String?) {
    val intent = this?.intent ?: return
    if (key == null)
        intent.replaceExtras(null as Bundle?)
    else
        intent.removeExtra(key)
}
