package com.dorderio.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.base.findActivity
import com.solrelix.dorderio.R

/**
 * The activity that notifications open: it sends the user on to the [RedirectTarget] whose ordinal
 * comes under "index", with the "item" and "argAction" extras as its parameters, and closes. A
 * target that this version doesn't know (sent for a newer one) asks the user to update first.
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
            val target = RedirectTarget.values().getOrNull(index)
            if (target == null) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.please_update_title)
                    .setMessage(R.string.please_update_message)
                    .setPositiveButton(android.R.string.ok) { dialog, _ -> RedirectActivityDialogFunction().invoke(dialog) }
                    .setOnCancelListener { RedirectActivityDialogFunction().invoke(it) }
                    .show()
                return null
            }
            target.redirect(activity, intent.getStringExtra("item"), intent.getStringExtra("argAction"))
            activity.finish()
            return null
        }

        /** The update notice was closed: the activity that showed it closes too. */
        @JvmStatic
        fun handleDialog(dialog: DialogInterface): Any? {
            (dialog as? Dialog)?.context?.findActivity()?.finish()
            return null
        }
    }
}
