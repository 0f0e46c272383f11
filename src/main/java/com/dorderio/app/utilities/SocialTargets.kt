package com.dorderio.app.utilities

import com.dorderio.app.model.SocialTarget
import com.dorderio.core.base.gson
import com.facebook.CallbackManager
import com.google.gson.reflect.TypeToken
import login.SocialLogin

private const val KEY_SOCIAL_TARGETS = "prefsKeySocialTargets"

/** The user's scheduler targets as last read from the back-end; empty before the first read. */
fun socialTargets(): List<SocialTarget> =
    userPrefs().getString(KEY_SOCIAL_TARGETS, null)?.let {
        gson.fromJson<List<SocialTarget>>(it, object : TypeToken<List<SocialTarget>>() {}.type)
    }.orEmpty()

/** Keeps [targets] as the user's scheduler targets; those on networks the app doesn't know are left out. */
fun storeSocialTargets(targets: List<SocialTarget>) =
    userPrefs().edit().putString(KEY_SOCIAL_TARGETS, gson.toJson(targets.filter { it.isKnownNetwork })).apply()

/** Whether the account may schedule posts: its plan grants the scheduler; false without an account. */
fun hasSchedulerAccess(): Boolean = storedAccount?.optJSONObject("features").hasFlag("function_scheduler")

/** Whether the account is on a pro plan (or unlocked pro); false without an account. */
fun isProUser(): Boolean = isPro()

/** Stops the network sign-ins of [callbackManager] from reporting back. */
fun releaseCallbacks(callbackManager: CallbackManager?) = SocialLogin.releaseCallbacks(callbackManager)
