package com.dorderio.app.activity.main

import com.dorderio.app.model.TeamMember
import com.google.gson.reflect.TypeToken

/** The type of the team picker's list of members added already. */
class TeamMemberTypeToken(@Suppress("UNUSED_PARAMETER") activity: TeamPickerActivity) : TypeToken<List<TeamMember>>()
