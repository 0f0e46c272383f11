/*
 * Shows another user's project list with their profile header and one button whose label and
 * action follow a three-state follow status. The status comes first from the fragment arguments,
 * then from cached or server data passed to applyResult, which stores the profile, refills the
 * header and relabels the button. Follow and unfollow post the user id, show progress until the
 * reply, and on success feed updateFollowStatus back into applyResult. While the view exists the
 * user id is published on Dorderio.profileUserId, and onStop clears it.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.updateFollowStatus
import com.dorderio.app.ApiUrls
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.launchSafe
import com.dorderio.app.utilities.launchSafely
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.argumentInt
import com.dorderio.core.util.argumentString
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.log
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastText
import com.solrelix.dorderio.R
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

class FriendProjects : UserProjects(), UserProfile {
    override fun getLayoutResId() = R.layout.fragment_list_and_profile
    override val screen = Screen.FRIEND_PROJECTS

    private val profileActionButton: TextView? by ViewIdDelegate<TextView>(this, R.id.bProfileAction, true)
    override val profileAction get() = profileActionButton
    override var userId: String = ""
        get() {
            // Reads the id from the arguments the first time it is asked for and keeps it; the !!
            // throws if no string argument was given.
            if (field.isEmpty()) field = argumentString()!!
            return field
        }
    override val profileName: TextView? by ViewIdDelegate<TextView>(this, R.id.tvProfileName, true)
    override val profileDescription: TextView? by ViewIdDelegate<TextView>(this, R.id.tvProfileDescription, true)
    override val profileCountry: TextView? by ViewIdDelegate<TextView>(this, R.id.tvProfileCountry, true)
    override val profilePicture: ImageView? by ViewIdDelegate<ImageView>(this, R.id.ivProfilePicture, true)
    override val isFullScreen = false
    // 1: not followed, 2: follow request pending, 3: followed
    var followStatus = -1
    /**
     * The user-specific empty text is used only once noProjects is set; otherwise the parent's
     * message stands.
     */
    override val emptyMessage: Int
        get() = if (noProjects) R.string.this_user_does_not_seem_to_have_any_projects
            else super.emptyMessage
    override var profile: JSONObject? = null
    var noProjects = false

    override val fragment: FriendProjects
        get() = this

    fun applyResult(result: JSONObject?) {
        // A null result leaves profile, header and status untouched.
        if (result == null) return

        // getJSONObject throws JSONException when the result has no "profile" object.
        profile = result.getJSONObject("profile")

        updateProfileFields()
        // A follow value of "1" gives 3 (followed) and "0" gives 2 (pending); a missing key or any
        // other value gives 1.
        followStatus = if (result.has("follow") && result.getString("follow") == "1") 3 else if (result.has("follow") && result.getString("follow") == "0") 2 else 1
        updateProfileActionText()
    }

    fun followThisUser() {
        setProgressVisibility(View.VISIBLE)
        val formBody = FormBody.Builder()
                .add("id", userId).build()

        // The reply handler hides the progress before anything else, so it is cleared even when
        // the fragment is no longer alive.
        lifecycleScope.launchSafe { followThisUserFirestarterK(ApiUrls.baseUrl, "friends/add", MethodType.POST, formBody, false, false, false, false, false, null) { results ->
            setProgressVisibility(View.GONE)

            // Once the fragment is gone, no toasts or state changes are made.
            if (!isAlive()) {
                return@followThisUserFirestarterK
            }
            results.result.let { result ->
                when {
                    result?.has("success") == true && result.getBoolean("success") -> {
                        // For example, {"success":true,"status":false} means the follow waits for
                        // approval, so the status is 2; a true or absent status means the follow
                        // took effect, so the status is 3.
                        if (result.has("status") && !result.getBoolean("status")) {
                            followStatus = 2
                            toast(R.string.follow_request_sent)
                        } else {
                            followStatus = 3
                            toast(R.string.finished)
                        }

                        // Passes the new status through updateFollowStatus and reapplies the
                        // returned data, so the header and button match it.
                        applyResult(updateFollowStatus(userId, followStatus))

                    }
                    // An "unable" reply shows the server's own message. Any other reply, including
                    // a null one, shows the generic error.
                    result?.has("unable") == true && result.getBoolean("unable") -> {
                        toastText(result.getString("message"))
                    }
                    else -> {
                        showError()
                    }
                }
            }
        } }
    }

    override fun setupProfileAction() {
        profileActionButton?.setOnClickListener {
            // Taps are ignored while the fragment is not idle, so a request cannot start twice.
            if (isIdle())
                launchSafely {
                    // Follows (1), unfollows (3), or asks to take back a pending request (2).
                    FriendProjectsSetupProfileAction(this@FriendProjects).invoke()
                }
        }
    }

    fun unfollowThisUser() {
        setProgressVisibility(View.VISIBLE)
        val formBody = FormBody.Builder()
                .add("id", userId).build()

        // A successful unfollow resets the status to 1, and it goes through the same applyResult
        // path as a follow.
        FirestarterK<JSONObject>(path = "friends/remove/", body = formBody) { results ->
            setProgressVisibility(View.GONE)

            if (!isAlive()) {
                return@FirestarterK
            }
            results.result.let { result ->
                when {
                    result != null && result.getBoolean("success") -> {
                        followStatus = 1
                        toast(R.string.finished)
                        applyResult(updateFollowStatus(userId, followStatus))

                    }
                    else -> showError()
                }
            }
        }
    }

    fun updateProfileActionText() {
        // Both -1 (not yet known) and 1 show the follow label.
        profileActionButton?.setText(when(followStatus) {
            2 -> R.string.requested
            3 -> R.string.unfollow
            else -> R.string.follow
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status from the arguments applies until onResume finds a cached profile for this
        // user.
        followStatus = argumentInt()
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        setupProfileAction()
        // Kept only while this screen's view exists; onStop resets it.
        Dorderio.profileUserId = userId
        log("setting main activity profile user id: $userId")
    }

    @Throws(JSONException::class)
    override fun onEventMainThread(event: CommandEvent) {
        // Both parents handle each event, the project list first.
        super<UserProjects>.onEventMainThread(event)
        super<UserProfile>.onEventMainThread(event)
    }

    override fun onResume() {
        // A cached profile is applied before the parents resume. Without one, only the button
        // label is refreshed from the current status.
        val userProfile = Cache.profiles[userId]
        if (userProfile != null) {
            applyResult(userProfile)
        }
        else updateProfileActionText()

        super<UserProjects>.onResume()
        super<UserProfile>.onResume()
    }

    override fun onStop() {
        super.onStop()

        log("stopping - erasing profile info")

        Dorderio.profileUserId = ""
    }

    /**
     * Both parents declare these members, and each call is routed to the one parent whose version
     * applies.
     */
    override fun refresh(refresh: Boolean) = super<UserProjects>.refresh(refresh)

    override fun setProfileDetails(name: String, description: String, country: String, picture: String) = super<UserProfile>.setProfileDetails(name, description, country, picture)

    override fun setupAnimatedPreview() = super<UserProjects>.setupAnimatedPreview()

    override fun updateProfileFields() = super<UserProfile>.updateProfileFields()

    /** Takes back a pending follow request: the back-end drops it as it drops a follow. */
    fun revokeFollowRequest() = unfollowThisUser()
}
