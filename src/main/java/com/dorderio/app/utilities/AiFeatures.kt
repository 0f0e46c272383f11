package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.Screen
import com.dorderio.core.util.withArguments
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

// The AI tools of the signed-in user's account as the back-end last sent them ("features"), and how
// the app shows their buttons. Each answers "not offered" when nothing is stored.

/** True when the account offers AI-made images (logos among them). */
fun aiImagesEnabled(): Boolean = storedAccount?.optJSONObject("features").hasFlag("function_ai_image")

/** True when the account offers no AI-made images. */
val isAiDisabled: Boolean get() = !aiImagesEnabled()

/** The AI credits left on the account ("ai_credits"); 0 when none are stored. */
fun aiCredits(): Int = storedAccount?.optInt("ai_credits", 0) ?: 0

/**
 * Shows the AI prompt (the AI write screen) over this activity for [reason]; the screen is told
 * whether it may manage the AI personalities and palettes, whether it ends its list with the AI
 * settings, and the help page that it links to ([displayHelpUrl], none when null).
 */
fun FragmentActivity.showAiPrompt(
    reason: String,
    allowManagingPersonalitiesAndPalettes: Boolean,
    showSettingsAtEndOfList: Boolean,
    displayHelpUrl: String?
) {
    val fragment = Screen.PULL_OUT_AI_TEXT.create().withArguments(
        "argReason" to reason,
        "argAllowManagingPersonalitiesAndPalettes" to allowManagingPersonalitiesAndPalettes,
        "argShowSettingsAtEndOfList" to showSettingsAtEndOfList,
        "argHelpUrl" to displayHelpUrl
    )
    supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment)
        .addToBackStack(fragment.trackingName())
        .commit()
}

/** True when the AI buttons carry the AI icon. */
val aiIconsEnabled: Boolean
    get() = storedAccount?.optJSONObject("features").hasFlag("ai_icons")

/** The user falls in the remote-config test group that gets the short AI buttons. */
fun compactAiButton(): Boolean = try {
    FirebaseRemoteConfig.getInstance().getString("ai_button_variant") == "compact"
} catch (e: IllegalStateException) {
    // no Firebase app on this run
    false
}

/** The AI header's button in its short form, as [compactAiButton]. */
fun isLeftSideUpAndRightSideDown(): Boolean = compactAiButton()

/** True when the user's company shows the app under its own brand or names its AI. */
fun isCustomBranded(): Boolean = isWhiteLabel() || hasCustomAiName()

/** Tells the user in a toast that an error occurred. */
fun Fragment.errorToast() = toastError()
