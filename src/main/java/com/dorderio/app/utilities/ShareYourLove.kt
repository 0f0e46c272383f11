package com.dorderio.app.utilities

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Event
import com.dorderio.core.base.findActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.solrelix.dorderio.R

/**
 * The share-your-love offer (the bonus images, "argReason" says what asked): Share sends the app's
 * store link to a friend and tells the screens that asked ("cmdNotifySharedLove"); Cancel tells
 * them "cmdShareLoveCancelled".
 */
class ShareYourLove : DialogScreenFragment() {

    override val name = "ShareYourLove"

    override fun createDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.share_your_love)
        .setMessage(getString(R.string.share_your_love_message_s, appName()))
        .setPositiveButton(R.string.share, ShareYourLoveClickListener())
        .setNegativeButton(android.R.string.cancel, ShareYourLoveCancelListener())
        .create()

    companion object {
        /** Share: the user picks an app to send the store link (naming him as referrer) with. */
        @JvmStatic
        fun onConfirmClick(dialog: DialogInterface, which: Int) {
            val activity = (dialog as Dialog).context.findActivity() ?: return
            val link = "https://play.google.com/store/apps/details?id=${activity.packageName}&referrer=" +
                Uri.encode("utm_source=share_your_love&utm_content=$userId")
            val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.referral_message_s_s, appName(), link))
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
            Event("cmdNotifySharedLove").send(0L)
        }

        /** Cancel: nothing was shared. */
        @JvmStatic
        fun onCancelClick(dialog: DialogInterface, which: Int) {
            Event("cmdShareLoveCancelled").send(0L)
        }
    }
}
