/*
 * Models in-app incentives. Each constant pairs a label string with credit keys and an action that
 * runs when the user picks it. nextIncentive scans the constants in declaration order against
 * IncentiveCredits.credits and picks the first one whose first key has a positive count. If none
 * match, it may fall back to BUY_CREDITS. executeFor then runs that constant's onExecute with
 * caller id 0. For users who are not premium, the three setup constants open the web incentive
 * page instead of the in-app setup flow.
 */
package com.dorderio.app.model

import androidx.annotation.StringRes
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.clearCache
import com.dorderio.app.utilities.clearPrefs
import com.dorderio.app.utilities.hasAllUserDetails
import com.dorderio.app.utilities.hasSomeUserDetails
import com.dorderio.app.utilities.isAccountSetupDisabled
import com.dorderio.app.utilities.isCreditsDisabled
import com.dorderio.app.utilities.isEmailValidated
import com.dorderio.app.utilities.isFreeUser
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isTrial
import com.dorderio.app.utilities.openPage
import com.dorderio.app.utilities.showPurchase
import com.dorderio.app.utilities.showValidationError
import com.dorderio.app.utilities.validateEmail
import com.dorderio.app.utilities.whenSetupNeeded
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.prefs
import com.dorderio.core.util.classKey
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.setCallerId
import intents.ActivityLauncher

/**
 * Only the first key decides whether nextIncentive picks a constant, while every key counts toward
 * rewardCredit.
 */
enum class Incentive(@StringRes private val actionTextId: Int, vararg val keys: String) {

    SETUP(R.string.set_up_your_account, "welcome", "some_user_details", "all_user_details") {
        // Once some or all user details exist, the label switches to set_up_your_dorderio_account;
        // otherwise the constructor label is used.
        override fun getActionTextId() =
            if (hasSomeUserDetails() || hasAllUserDetails())
                R.string.set_up_your_dorderio_account
            else
                super.getActionTextId()

        override fun onExecute(activity: ToolbarActivity, callerId: Int) {
            // openIncentivePage returns true after opening the page for non-premium users, so the
            // setup activity below only starts for premium users.
            if (!openIncentivePage(activity)) {
                whenSetupNeeded(activity) { setupNeeded ->
                    val argReason = activity.intent.getStringExtra("argReason")

                    // Forwards the current intent's argReason extra, which may be null, to the
                    // setup activity.
                    ActivityLauncher.startActivity(activity, AccountSetupActivity::class.java,
                        ("argReason" to argReason)
                    )
                }
            }
        }
    },
    /**
     * Matches SETUP except that it lacks the "welcome" key, so nextIncentive selects it through
     * "some_user_details".
     */
    SETUP_START(R.string.set_up_your_account, "some_user_details", "all_user_details") {
        override fun getActionTextId() =
            if (hasSomeUserDetails() || hasAllUserDetails())
                R.string.set_up_your_dorderio_account
            else
                super.getActionTextId()

        override fun onExecute(activity: ToolbarActivity, callerId: Int) {
            if (!openIncentivePage(activity)) {
                whenSetupNeeded(activity) { setupNeeded ->
                    val argReason = activity.intent.getStringExtra("argReason")

                    ActivityLauncher.startActivity(activity, AccountSetupActivity::class.java,
                        ("argReason" to argReason)
                    )
                }
            }
        }
    },
    SETUP_FINISH(R.string.finish_setting_up_your_account, "all_user_details") {
        override fun getActionTextId() =
            if (hasSomeUserDetails() || hasAllUserDetails())
                R.string.set_up_your_dorderio_account
            else
                super.getActionTextId()

        override fun onExecute(activity: ToolbarActivity, callerId: Int) {
            if (!openIncentivePage(activity)) {
                whenSetupNeeded(activity) { setupNeeded ->
                    val type = setupNeeded["dorderio_general_use"]?.firstOrNull() as String?

                    activity.startActivity(
                        (if (type == classKey(UserType.PERSONAL))
                            Screen.SETUP_PROJECTS
                        else Screen.SETUP_BUSINESS
                        )
                            .toIntent()
                            .setClass(activity, AccountSetupActivity::class.java)
                            .putExtra(
                                "argReason",
                                activity.intent.getStringExtra("argReason")
                            )
                    )
                }
            }
        }
    },
    VALIDATE(R.string.validate_your_email, "email_validation") {
        // Tracks the credit for this incentive. If isEmailValidated is still false, it clears
        // prefs and cache before showing the success toast and sending cmdEmailValidated to the
        // caller.
        private fun onValidated(activity: ToolbarActivity, callerId: Int) {
            IncentiveCredits.track(this)
            if (!isEmailValidated) {
                clearPrefs(activity, null)
                clearCache(activity, null)
            }

            iToastRes(activity, R.string.validation_success)
            Event("cmdEmailValidated", callerId).send(0L)
        }

        override fun onExecute(activity: ToolbarActivity, callerId: Int) {
            // A locally stored "validated" flag skips the server check entirely.
            if (prefs(null).getBoolean("validated"))
                onValidated(activity, callerId)
            else {
                activity.showProgress(R.string.processing)

                activity.validateEmail { validated ->
                    if (activity.isReady()) {
                        if (!validated)
                            showValidationError(activity)
                        else if (prefs(null).getBoolean("validated"))
                            onValidated(activity, callerId)
                        else {
                            // Validated but without the local flag: opens the email validation
                            // dialog in the PDF flow, tagged with the caller id.
                            val fragment = DialogScreen.SETUP_EMAIL_VALIDATION.create()
                            com.dorderio.core.util.putArgs(fragment, "argPdfFlow" to true)
                            fragment.setCallerId(callerId.toLong())

                            activity.showDialog(fragment, false)
                        }
                    }
                }
            }
        }
    },
    BUY_CREDITS(R.string.buy_credits) {
        // Fixed reward. BUY_CREDITS has no keys, so the inherited sum would always be 0.
        override val rewardCredit = 10

        override fun onExecute(activity: ToolbarActivity, callerId: Int) {
            showPurchase(activity, 0, "More credit")
        }
    }
    ;

    @StringRes
    open fun getActionTextId() = actionTextId

    abstract fun onExecute(activity: ToolbarActivity, callerId: Int)

    /**
     * Sends users who aren't premium to the incentive page.
     *
     * @return True if the incentive page was opened
     */
    fun openIncentivePage(activity: ToolbarActivity) =
        !isPremium && run {
            openPage(activity, App.DORDERIO, "incentive/" + classKey(this))

            true
        }

    /**
     * Adds the reward of every credit whose key is in keys and whose count is positive. For
     * example, SETUP with welcome(count 1, reward 5) and all_user_details(count 0, reward 20)
     * gives 5.
     */
    open val rewardCredit: Int get() = IncentiveCredits.credits.map {
        if (it.key in keys && it.count > 0)
            it.reward
        else
            0
    }.sum()

    companion object {
        val nextIncentive: Incentive? get() {
            val credits = IncentiveCredits.credits

            // Setup constants are skipped only when account setup is disabled.
            return values().firstOrNull {
                (!isAccountSetupDisabled || !it.name.startsWith("SETUP")) &&
                    credits.any { credit -> credit.key == it.keys.firstOrNull() && credit.count > 0 }
            } ?: if (isCreditsDisabled) null else if (isFreeUser ||
                !prefs(null).getBoolean("prefsKeyProUnlocked") ||
                isTrial
            ) {
                BUY_CREDITS
            } else null
        }

        @JvmStatic
        fun executeFor(incentive: Incentive, activity: ToolbarActivity) {
            // Entry point for callers without a caller id, so 0 is passed.
            incentive.onExecute(activity, 0)
        }
    }
}
