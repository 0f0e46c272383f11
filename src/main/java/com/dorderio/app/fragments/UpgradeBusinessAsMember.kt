package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.InfoTourPage
import com.solrelix.dorderio.R

/** Tells a member of a business workspace, who can't buy its plan, that the workspace's admin upgrades it. */
class UpgradeBusinessAsMember : InfoTourPage() {

    override val screen = Screen.UPGRADE_BUSINESS_AS_MEMBER
    override val titleRes get() = R.string.upgrade_business_as_member_title
    override val textRes get() = R.string.upgrade_business_as_member_text
    override val actionRes get() = android.R.string.ok
}
