package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Cache
import com.dorderio.app.model.TeamMember
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.google.gson.reflect.TypeToken
import com.solrelix.dorderio.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** The members of the user's company: those kept from before at once, then as the back-end lists them. */
class TeamActivity : AppCompatActivity() {
    private val companyId: Long get() = userCompanyId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)
        title = getString(R.string.team_title)
        show(Cache.teamMembers[companyId].orEmpty())
        lifecycleScope.launch {
            val members = loadMembers() ?: return@launch
            Cache.teamMembers[companyId] = members
            show(members)
        }
    }

    /** The company's members from "companies/<id>/members"; null when none came. */
    private suspend fun loadMembers(): List<TeamMember>? {
        if (companyId == 0L) return null
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONArray::class, null, ApiUrls.baseUrl, "companies/$companyId/members", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (json == null || status / 100 != 2) return null
        return gson.fromJson<List<TeamMember>>(json.toString(), object : TypeToken<List<TeamMember>>() {}.type)
    }

    private fun show(members: List<TeamMember>) {
        val names = members.map { listOfNotNull(it.name, it.email).joinToString(" · ") }
        findViewById<ListView>(R.id.lvTeamMembers)!!.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        findViewById<TextView>(R.id.tvTeamEmpty)!!.visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }
}
