package com.dorderio.app.utilities

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Event
import com.dorderio.app.network.UserRepository
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.scheduleId
import com.dorderio.core.util.toast
import com.dorderio.core.util.unlockFeature
import com.solrelix.dorderio.R
import kotlinx.coroutines.launch

/**
 * Offers to unlock one item ("argUnlockItemTitle", or the feature "argUnlockFeature") by sharing the
 * app's link with a friend. Once the back-end counts the referral (the account's "referral_used"),
 * the screens that asked hear "cmdNotifySharedLove" with the unlock id ("argUnlockId") as its
 * number and the schedule id ("argScheduleId") as its data; closed otherwise, it sends
 * "cmdShareLoveCancelled".
 */
class Referral : DialogScreenFragment() {

    override val name = "Referral"

    override val layoutRes: Int get() = R.layout.dialog_referral

    /** Set once the referral was counted, so that closing the dialog cancels nothing. */
    private var unlocked = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        val view = requireView()
        val item = arguments?.getString("argUnlockItemTitle") ?: unlockFeature

        view.findViewById<TextView>(R.id.tvMessage).text =
            if (item != null) getString(R.string.referral_offer_s_s, appName(), item)
            else getString(R.string.referral_offer_s, appName())
        view.findViewById<View>(R.id.bShare).setOnClickListener { share() }
        view.findViewById<View>(R.id.bCancel).setOnClickListener { dismiss() }
    }

    /**
     * Lets the user pick an app to send the link with; the store link names the user as referrer.
     * This app's own activities that take the text are left out of the pick.
     */
    private fun share() {
        val context = requireContext()
        val link = "https://play.google.com/store/apps/details?id=${context.packageName}&referrer=" +
            Uri.encode("utm_source=referral&utm_content=$userId")
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_message_s_s, appName(), link))

        val ownTargets = context.packageManager.queryIntentActivities(intent, 0)
            .filter { it.activityInfo.packageName == context.packageName }
            .map { ReferralResolveInfoFunction().invoke(it) as ComponentName }
        val chooser = Intent.createChooser(intent, getString(R.string.share))
        if (ownTargets.isNotEmpty())
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, ownTargets.toTypedArray())

        startActivityForResult(chooser, REQUEST_SHARE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SHARE) return

        // The back-end counts the referral: the account, read anew, says whether the item is unlocked.
        lifecycleScope.launch {
            UserRepository().loadUser()

            if (referralUsed && isReferralAvailable()) {
                unlocked = true
                val unlockId = arguments?.getLong("argUnlockId") ?: 0L
                Event("cmdNotifySharedLove", number = unlockId.toInt(), data = scheduleId.toInt()).send(0L)
                dismiss()
            } else
                toast(R.string.referral_pending)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!unlocked)
            ReferralDialogFunction().invoke(dialog)
        super.onDismiss(dialog)
    }

    companion object {
        private const val REQUEST_SHARE = 9301

        /** The referral [dialog] closed with nothing unlocked: the screens that asked hear "cmdShareLoveCancelled". */
        @JvmStatic
        fun onDialogAction(dialog: DialogInterface): Any {
            Event("cmdShareLoveCancelled").send(0L)
            return Unit
        }
    }
}
