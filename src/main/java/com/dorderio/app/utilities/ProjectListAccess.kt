package com.dorderio.app.utilities

import com.dorderio.app.network.UserRepository
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.Project
import kotlinx.coroutines.launch

// What the project lists read of the stored account, and the calls they make for a single design
// or the account; each check is false (not paid) when no account is stored.

/** The account pays for a plan, so the project lists show no ads among the projects. */
fun isAdFree(): Boolean = isSubscribed()

/** Sharing a design with a team needs a business plan or a company workspace. */
fun needsTeamUpgrade(): Boolean = !isBusiness() && !isCompanyMember()

/** Fetches the account ("user") again and stores it, so the checks read it anew. */
suspend fun refreshUserDetails() {
    UserRepository().loadUser()
}

/**
 * Reads the design [designId] with its pages from the back-end ("brand/designs/{id}") in the
 * scope of [activity] and hands it to [callback]; null when it could not be read.
 */
fun fetchProject(activity: FragmentActivity?, designId: String?, callback: (Project?) -> Unit) {
    val scope = activity?.lifecycleScope ?: return
    scope.launch {
        callback(designId?.let { DesignRepository.Remote().fetchProject(it) })
    }
}

/** Opens the upgrade offer with [reason], what the user tried to do, as the redirect's reason. */
fun Activity?.openUpgrade(reason: String) {
    this?.let { RedirectTarget.UPGRADE.redirect(it, reason) }
}
