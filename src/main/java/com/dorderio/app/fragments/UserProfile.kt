package com.dorderio.app.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.util.picasso
import org.json.JSONObject

/**
 * A screen that shows a user's profile (name, description, country, picture and an action button)
 * above its content; the profile is the back-end's object, kept in [Cache.profiles] by user id.
 */
interface UserProfile {
    val fragment: Fragment

    /** The user whose profile is shown. */
    val userId: String

    /** The shown profile ("name", "description", "country", "picture"); null until it is known. */
    var profile: JSONObject?

    val profileAction: TextView?
    val profileName: TextView?
    val profileDescription: TextView?
    val profileCountry: TextView?
    val profilePicture: ImageView?

    /** Whether the profile takes the whole screen rather than heading a list. */
    val isFullScreen: Boolean

    /** Sets up what [profileAction] does. */
    fun setupProfileAction()

    /** Loads the screen's content again, from the first page with [refresh]. */
    fun refresh(refresh: Boolean)

    /** Shows the fields of [profile] in the profile's views. */
    fun updateProfileFields() {
        val profile = profile ?: return
        setProfileDetails(
            profile.optString("name"),
            profile.optString("description"),
            profile.optString("country"),
            profile.optString("picture")
        )
    }

    fun setProfileDetails(name: String, description: String, country: String, picture: String) {
        profileName?.text = name
        profileDescription?.text = description
        profileDescription?.visibility = if (description.isEmpty()) View.GONE else View.VISIBLE
        profileCountry?.text = country
        profileCountry?.visibility = if (country.isEmpty()) View.GONE else View.VISIBLE
        profilePicture?.let {
            if (picture.isNotEmpty()) picasso.load(picture).into(it)
            else it.setImageDrawable(null)
        }
    }

    /** Takes the profile that another screen stored for [userId] since it was shown. */
    fun syncProfile() {
        val cached = Cache.profiles[userId]?.optJSONObject("profile") ?: return
        if (cached !== profile) {
            profile = cached
            updateProfileFields()
        }
    }

    fun onEventMainThread(event: CommandEvent) = syncProfile()

    fun onResume() = syncProfile()
}
