/*
 * Lists the company's team as name and e-mail lines and opens per-member options on a tap. Cached
 * members are drawn at once; a coroutine then loads the list from the back-end, stores it in the
 * cache and redraws. The options dialog answers through the event bus, which this activity hears
 * only while started. It then starts an e-mail app or shows the member's details in an alert.
 */
package com.dorderio.app.activity.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.TeamMember
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.app.widget.UserAction
import com.dorderio.app.widget.UserOptions
import com.dorderio.core.util.alert
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import com.solrelix.dorderio.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** The members of the user's company: those kept from before at once, then as the back-end lists them. */
class TeamActivity : AppCompatActivity() {
    /**
     * The company id is read again on every use, so each lookup follows the current account's
     * company.
     */
    private val companyId: Long get() = userCompanyId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)
        title = getString(R.string.team_title)
        // The cache is drawn first so the list is not blank while the request runs; with no cached
        // entry, the empty message shows.
        show(Cache.teamMembers[companyId].orEmpty())
        lifecycleScope.launch {
            val members = loadMembers() ?: return@launch
            Cache.teamMembers[companyId] = members
            show(members)
        }
    }

    /** The company's members from "companies/<id>/members"; null when none came. */
    private suspend fun loadMembers(): List<TeamMember>? {
        // A zero company id skips the request, and the cached list stays on screen.
        if (companyId == 0L) return null
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONArray::class, null, ApiUrls.baseUrl, "companies/$companyId/members", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        // Any status outside 200–299 counts as no answer: 404 / 100 gives 4, while 204 / 100 gives
        // 2.
        if (json == null || status / 100 != 2) return null
        return gson.fromJson<List<TeamMember>>(json.toString(), object : TypeToken<List<TeamMember>>() {}.type)
    }

    private fun show(members: List<TeamMember>) {
        // The shown list is kept so clicks and events resolve positions and ids against the same
        // list the adapter shows.
        shown = members
        // A member with no name shows only the e-mail, and one with neither shows an empty line.
        val names = members.map { listOfNotNull(it.name, it.email).joinToString(" · ") }
        findViewById<ListView>(R.id.lvTeamMembers)!!.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        findViewById<TextView>(R.id.tvTeamEmpty)!!.visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
        findViewById<ListView>(R.id.lvTeamMembers)!!.setOnItemClickListener { _, _, position, _ -> showOptions(shown[position]) }
    }

    /** The members that the list shows. */
    private var shown: List<TeamMember> = emptyList()

    /** Offers what can be done with [member] ([UserOptions]). */
    private fun showOptions(member: TeamMember) {
        // A member without an id is passed as 0.
        UserOptions().apply { arguments = bundleOf("argCompanyId" to companyId, "argUserId" to (member.id ?: 0L)) }
            .show(supportFragmentManager, UserOptions::class.java.simpleName)
    }

    override fun onStart() {
        super.onStart()
        // The check is needed because EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** The action picked in [UserOptions] for a member ("cmdExecuteAction" with the member's id). */
    fun onEventMainThread(event: CommandEvent) {
        if (event.command != "cmdExecuteAction") return
        val action = event.obj as? UserAction ?: return
        // An event for a member who is no longer shown, for example after a reload, is dropped.
        val member = shown.firstOrNull { it.id == event.companyUserId } ?: return
        when (action) {
            // If no app handles mailto, an error toast shows instead of a crash.
            UserAction.EMAIL -> try {
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", member.email.orEmpty(), null)))
            } catch (e: ActivityNotFoundException) {
                toastError()
            }
            // Each detail becomes a "key: value" line, and the alert is titled with the name, or
            // the e-mail when there is no name.
            UserAction.CONTACT -> alert(member.details.orEmpty().entries.joinToString("\n") { "${it.key}: ${it.value}" },
                listOfNotNull(member.name, member.email).firstOrNull()) {
                positiveButton(android.R.string.ok) { }
            }.show()
        }
    }
}
