/*
 * Lets the user pick one usage category during account setup, saves it as a user detail and then
 * moves on to the next setup screen. setUpViews enables the next button only while a choice is
 * checked and preselects any value already cached. submit maps the checked button to a UserType,
 * sends it through updateUserDetails, and on completion tracks the choice and the setup-start
 * incentive before routing to projects setup for PERSONAL or business setup otherwise.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.util.Log
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.IncentiveCredits
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.app.widget.MaterialButtonToggleGroupWithoutCorners
import com.dorderio.core.util.log
import com.dorderio.core.util.stackTraceText
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toStorageValue
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlinx.android.synthetic.main.fragment_setup_user_type.rgUserType
import java.util.concurrent.CancellationException

class SetupScreenUserType : AccountSetupScreen() {

  override val layoutId: Int get() = R.layout.fragment_setup_user_type

  override val screen = Screen.SETUP_USER_TYPE

  override fun setUpViews(bundle: Bundle?) {
    (rgUserType as MaterialButtonToggleGroupWithoutCorners).addOnButtonCheckedListener { group, _, _ ->
      updateNextButton(group.checkedButtonIds.isNotEmpty())
    }

    // The listener fires only on later changes, so the initial state is synced here.
    updateNextButton(rgUserType.checkedButtonIds.isNotEmpty())

    // Preselect the user type that was stored before, if any
    Cache.userProperties?.get("dorderio_general_use")?.firstOrNull()?.toEnumName()?.let { userTypeString ->
      try {
        // An unknown cached name makes valueOf throw; the catch below only logs it, leaving
        // nothing preselected.
        val userType = UserType.valueOf(userTypeString)

        (rgUserType as MaterialButtonToggleGroup).check(when (userType) {
          UserType.PERSONAL -> R.id.rbPersonal
          UserType.BUSINESS -> R.id.rbBusiness
          UserType.EMPLOYER -> R.id.rbEmployer
          UserType.CLIENTS -> R.id.rbClients
          UserType.NONPROFIT -> R.id.rbNonprofit
        })
      } catch (c: CancellationException) {
        // Cancellation is rethrown so the generic catch does not swallow it.
        throw c
      } catch (e: Throwable) {
        log(Log.VERBOSE, stackTraceText(e))
      }
    }
  }

  override fun submit() {
    if (!allButtonsExhibitValues)
      return

    // Returns quietly when the view is no longer available.
    val rgUserType = rgUserType as MaterialButtonToggleGroupWithoutCorners? ?: return

    // The caching callback hides it again.
    setProgressVisibility(View.VISIBLE)

    // Relies on child order matching UserType declaration order; the second button maps to
    // values()[1].
    val userType = UserType.values()[rgUserType.indexOfChild(rgUserType.findViewById(rgUserType.checkedButtonId))]
    activity?.let { a ->
      a.updateUserDetails(
        "dorderio_general_use" to userType.toStorageValue(),
        onResponse = { _ ->
          setProgressVisibility(View.GONE)
          true
        }
      ) {
        Analytics.track("dorderio_general_use", mapOf("value" to userType.toStorageValue()))

        IncentiveCredits.track(Incentive.SETUP_START)

        openScreen(if (userType == UserType.PERSONAL)
          Screen.SETUP_PROJECTS
        else
         Screen.SETUP_BUSINESS, false)
      }
    }
  }
}
