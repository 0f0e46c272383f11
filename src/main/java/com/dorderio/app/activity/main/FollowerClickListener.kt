package com.dorderio.app.activity.main

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.util.Utils
import com.dorderio.core.util.Toaster
import com.solrelix.dorderio.R
import okhttp3.FormBody
import org.json.JSONObject

/**
 * A tap on a person asks whether to follow them (or to stop following them) and sends that to
 * the back end; the row then shows the new state.
 */
class FollowerClickListener(private val activity: FollowersActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = activity.adapter.getItem(position)
        AlertDialog.Builder(activity)
            .setTitle(item.name)
            .setNeutralButton(if (item.status == 92) R.string.follow else R.string.unfollow) { dialog, _ ->
                dialog.cancel()
                follow(item, item.status == 92)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            .show()
    }

    /** Follows [item]'s person when [follow] is set, else stops following them. */
    fun follow(item: ContactItem, follow: Boolean) {
        val body = FormBody.Builder().add("id", item.id).build()
        FirestarterK<JSONObject>(activity, if (follow) "friends/add" else "friends/remove/", body) { response ->
            if (response.status / 100 != 2) {
                Toaster.show(activity, activity.getString(R.string.error))
                return@FirestarterK
            }
            // A follow that waits for the person's approval answers with a false status.
            item.status = if (!follow) 92 else if (response.data?.optBoolean("status", true) == false) 90 else 91
            Utils.setStatus(item.email, item.status)
            activity.adapter.notifyDataSetChanged()
        }
    }
}
