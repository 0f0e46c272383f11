package com.dorderio.app.fragments

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Screen
import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.util.Utils
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.checkOrRequestPermissions
import com.dorderio.core.util.fromHtml
import com.solrelix.dorderio.R
import okhttp3.FormBody
import org.json.JSONObject

/**
 * A tap on a row of [ConnectActivity]'s list of [step]. On the main actions (6): the app's users
 * whom the user follows (7), the phone's contacts (4, once the contacts may be read) or an
 * invitation by e-mail. A contact (4) is invited by e-mail; a user of the app (7) can be followed,
 * unfollowed or his profile opened.
 */
class ContactItemClickListener(private val activity: ConnectActivity, private val step: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (step) {
            6 -> when (position) {
                0 -> {
                    activity.step_ = 7
                    activity.populateStep(null, 7)
                    activity.fetchFollowing()
                }
                1 -> if (activity.checkOrRequestPermissions(REQUEST_CONTACTS, Manifest.permission.READ_CONTACTS))
                    activity.restartContactsLoadWithProgress()
                2 -> invite(null)
            }
            4 -> invite(activity.adapter.values[position].email)
            7 -> showUserOptions(activity.adapter.values[position])
        }
    }

    /** Opens the chooser of an app that sends the invitation, to [email] when given. */
    private fun invite(email: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("plain/text")
            .putExtra(Intent.EXTRA_SUBJECT, activity.invitationMessage)
            .putExtra(Intent.EXTRA_TEXT, activity.inviteEmailMessage.fromHtml())
        if (email != null) send.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        activity.startActivity(Intent.createChooser(send, ""))
    }

    /** Asks whether to open [item]'s profile, or to follow him (to stop following him when followed). */
    private fun showUserOptions(item: ContactItem) {
        AlertDialog.Builder(activity)
            .setTitle(item.name)
            .setPositiveButton(R.string.go_to_profile) { dialog, _ ->
                dialog.cancel()
                // His profile is a screen of its own; the statuses are read again when it closes.
                activity.startActivityForResult(
                    Screen.FRIEND_PROJECTS.toIntent().setClass(activity, ContainerActivity::class.java).putExtra("item", item.id),
                    REQUEST_PROFILE
                )
            }
            .setNeutralButton(if (item.status == 92) R.string.follow else R.string.unfollow) { dialog, _ ->
                dialog.cancel()
                follow(item, item.status == 92)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            .show()
    }

    /** Follows [item]'s person when [follow] is set, else stops following him; his row then shows it. */
    private fun follow(item: ContactItem, follow: Boolean) {
        val body = FormBody.Builder().add("id", item.id).build()
        FirestarterK<JSONObject>(activity, if (follow) "friends/add" else "friends/remove/", body) { response ->
            if (response.status / 100 != 2) {
                Toaster.show(activity, activity.getString(R.string.error))
                return@FirestarterK
            }
            // A follow that waits for the person's approval answers with a false status.
            item.status = if (!follow) 92 else if (response.data?.optBoolean("status", true) == false) 90 else 91
            Utils.setStatus(item.id, item.status)
            activity.adapter.notifyDataSetChanged()
        }
    }

    private companion object {
        /** The request of the contacts permission, whose grant [ConnectActivity] answers. */
        const val REQUEST_CONTACTS = 5003

        /** The profile screen, after which [ConnectActivity] reads the statuses again. */
        const val REQUEST_PROFILE = 7001
    }
}
