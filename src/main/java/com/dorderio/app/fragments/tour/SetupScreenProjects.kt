/*
 * Asks which kinds of projects the user wants to make, allowing several choices, and saves them
 * together with the current night-mode setting to the user's details. onCreate derives userType
 * from the cached general use. If it is missing, onActivityCreated reports the error and leaves
 * the screen; otherwise onCreateView uses it for the description. Saved project choices are
 * checked again once the group is laid out, and values that match no type go back into the other
 * field. After a successful update, submit clears the setup stack and flags, then either starts
 * FormatGroup for a business or finishes the activity.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.fragments.tour.AccountSetupScreen2
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserProjectsType
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.clearSetupFlags
import com.dorderio.app.utilities.clearSetupStack
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.reportError
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.base.formatString
import com.dorderio.core.base.readString
import com.dorderio.core.util.displayName
import com.dorderio.core.util.errorDetails
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.log
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.parseHtml
import com.dorderio.core.util.report
import com.dorderio.core.util.setOnImeDone
import com.dorderio.core.util.textOf
import com.dorderio.core.util.toEnumName
import kotlinx.android.synthetic.main.fragment_setup_projects.*
import java.util.concurrent.CancellationException

class SetupScreenProjects : AccountSetupScreen() {
    override val screen = Screen.SETUP_PROJECTS
    /**
     * Set only in onCreate, so it stays null for the whole fragment when no general use is cached,
     * which onActivityCreated treats as an error.
     */
    private var userType: UserType? = null

    override val layoutId: Int
        get() = R.layout.fragment_setup_projects

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Stays null when userType is missing, since onActivityCreated then leaves the screen.
        tvDescription.text = userType?.run {
            formatString(R.string.i_want_to_create_content_for_s_to_help_me_with, toHtml(requireActivity())).parseHtml()
        }

        llUserProjects.addOnButtonCheckedListener { group, _, _ ->
            AccountSetupScreen2.setNextEnabled(this, group.checkedButtonIds.isNotEmpty())
        }

        AccountSetupScreen2.setNextEnabled(this, llUserProjects.checkedButtonIds.isNotEmpty())

        etOther.setOnImeDone { submit() }

        // Each saved value is checked on its own, because several projects can be stored; the
        // checks run inside onLaidOut's callback.
        Cache.userDetails?.get("dorderio_specific_use")?.let { specificUse ->
            llUserProjects.onLaidOut { group ->
                specificUse.forEach { option ->
                    val error = try {
                        group.check(
                            when (UserProjectsType.valueOf(option.toEnumName())) {
                                UserProjectsType.SCHOOL_AND_UNIVERSITY -> R.id.cbSchoolAndUniversity
                                UserProjectsType.JOB_HUNTING -> R.id.cbJobHunting
                                UserProjectsType.PARTY_PLANNING -> R.id.cbPartyPlanning
                                UserProjectsType.FAMILY -> R.id.cbFamily
                                UserProjectsType.PERSONAL_PLANNING_AND_GOAL_SETTING -> R.id.cbPersonalPlanningAndGoalSetting
                                UserProjectsType.ARTISTIC_AND_CREATIVE_PROJECTS -> R.id.cbArtisticAndCreative
                                UserProjectsType.RELIGIOUS_PROJECTS -> R.id.cbReligiousProjects
                                UserProjectsType.ASPIRING_ENTREPRENEUR -> R.id.cbAspiringEntrepeneur
                                UserProjectsType.OTHER_PROJECTS -> R.id.cbOther
                            }
                        )
                        null
                    } catch (e: Throwable) {
                        if (e is CancellationException)
                            throw e

                        log(Log.VERBOSE, errorDetails(e))
                        e
                    }

                    // Saved value is not a known type, so it was typed into the "other" field
                    if (error != null) {
                        if (option.startsWith(UserProjectsType.OTHER_PROJECTS.displayName)) {
                            // The display name is stripped and the rest trimmed, which undoes the
                            // space submit puts between the name and the typed text.
                            etOther?.setText(option.removePrefix(UserProjectsType.OTHER_PROJECTS.displayName).trim())
                            cbOther?.isChecked = true
                        }
                    }
                }
            }
        }
    }

    override fun submit() {
        if (!AccountSetupScreen2.isReady(this))
            return

        llUserProjects?.run {
            setProgressVisibility(View.VISIBLE)

            val userProjectsSelected = checkedButtonIds.map {
                // A checked button maps to the constant at the same position as its child index,
                // so the layout's buttons must stay in UserProjectsType's declaration order; a
                // button at child index 2 becomes values()[2].
                UserProjectsType.values()[indexOfChild(findViewById<View>(it))]
            }

            val selectionValues = userProjectsSelected.map {
                // The typed text is added only when it is not empty, so an empty field saves the
                // bare display name.
                it.displayName +
                    (if (it == UserProjectsType.OTHER_PROJECTS && this@SetupScreenProjects.etOther.textOf.isNotEmpty()) " ${this@SetupScreenProjects.etOther.textOf}" else "")
            }

            activity?.let { fragmentActivity ->
                val pairs = selectionValues.map { "dorderio_specific_use" to it } +
                    ("default_ui" to nameFromNightMode(AppCompatDelegate.getDefaultNightMode()))

                fragmentActivity.updateUserDetails(
                    *pairs.toTypedArray(),
                    onResponse = { _ ->
                        setProgressVisibility(View.GONE)
                        true
                    }
                ) {
                    // Runs after a successful update and logs one event for each saved value,
                    // including any typed other text.
                    selectionValues.forEach { Analytics.logEvent("dorderio_specific_use", mapOf("value" to it)) }

                    activity.clearSetupStack(null)
                    activity.clearSetupFlags(null)
                    // A business goes on with its placeholders (see FormatGroup), which end the setup.
                    if (userType == UserType.BUSINESS) FormatGroup.start(activity) else activity?.finish()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (userType == null) {
            // The stored details string becomes the exception message, so the report shows what
            // was cached when userType could not be derived.
            val error = IllegalStateException(defaultPrefs.readString("prefsKeyDetails"))

            report(error)

            activity?.reportError(throwable = error)

            // Goes back only while the fragment is alive and the back stack has an entry;
            // otherwise it shows the user type screen.
            if (isAlive() && parentFragmentManager.backStackEntryCount > 0)
                goBack()
            else
                showScreen(Screen.SETUP_USER_TYPE, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Cache.userDetails?.get("dorderio_general_use")?.firstOrNull()?.let {
            // Only the first cached value is used; valueOf throws if it names no UserType after
            // toEnumName.
            userType = UserType.valueOf(it.toEnumName())
        }
    }
}
