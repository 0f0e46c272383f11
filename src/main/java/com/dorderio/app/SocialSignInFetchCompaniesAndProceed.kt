/*
 * Decides where sign-in goes after companies are fetched. A closing screen logs out as a cancelled
 * login. A WeBrand user with stored companies continues to the member profile of a single, stored
 * or user-picked company, while a WeBrand user without companies is told to ask an admin. Any
 * other user gets the can't-sign-in alert.
 */
package com.dorderio.app

import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.LogOutFlow
import login.SocialLogin
import com.dorderio.app.SignInScreen
import base.shared.app.model.CompanyCache
import com.dorderio.app.utilities.Analytics
import base.shared.app.utilities.ErrorHandler
import com.dorderio.app.util.UserSession
import com.dorderio.core.base.Prefs
import com.dorderio.core.base.ColorUtils as AppUtils
import com.dorderio.app.utilities.Logger
import base.shared.core.ui.UiTasks

class SocialSignInFetchCompaniesAndProceed(private val signInScreen: SignInScreen) : (Boolean, Int) -> Unit {
    override fun invoke(weBrand: Boolean, companyId: Int) { onCompaniesFetched(weBrand, companyId) }

    fun onCompaniesFetched(weBrand: Boolean, companyId: Int) {
        // The progress indicator is hidden on every path, including the finishing one.
        val finishing = signInScreen.isFinishing
        signInScreen.hideProgress()
        if (finishing) {
            ErrorHandler.logOut(signInScreen.activity, LogOutFlow.LOGIN_CANCEL)
        } else if (weBrand && Prefs.read(Prefs.userPrefs(), "prefsKeyCompaniesJsonString").isNotEmpty()) {
            // singleOrNull gives null for zero or several cached companies, so the stored company
            // is the fallback; for example, with three cached and none stored, the picker below
            // opens.
            val currentCompany = CompanyCache.companies()?.singleOrNull() ?: UserSession.storedCompany()
            if (currentCompany != null)
                SocialLogin.fetchMemberProfileAndProceed(signInScreen, currentCompany.id)
            else {
                // With nothing cached, the method returns here without logging out or showing
                // anything.
                val companies = CompanyCache.companies() ?: return
                // Several companies and none stored: let the user pick one
                with(AlertDialog.Builder(signInScreen.activity)) {
                    setTitle(AppUtils.string(R.string.log_in_as_user_of))
                    // The first company starts selected, matching the checked index 0, so OK
                    // without a tap uses it.
                    var selectedCompany = companies.first()
                    var confirmed = false
                    setSingleChoiceItems(companies.map { it.name }.toTypedArray<CharSequence>(), 0) { _, which ->
                        selectedCompany = companies[which]
                    }
                    setPositiveButton(android.R.string.ok) { _, _ ->
                        confirmed = true
                        SocialLogin.fetchMemberProfileAndProceed(signInScreen, selectedCompany.id)
                    }
                    // Dismissal also follows OK, so the confirmed flag keeps that path from
                    // logging out; any other dismissal, such as back or an outside tap, logs out.
                    setOnDismissListener {
                        if (!confirmed)
                            ErrorHandler.logOut(signInScreen.activity)
                    }
                    UiTasks.show(this)
                }
            }
        } else if (weBrand) {
            Analytics.logEvent("WeBrand user has no company")
            // If Logger.display returns null, no dialog is up and the logout happens at once;
            // otherwise it happens on dismissal, whichever button was pressed.
            val dialog = Logger.display(Logger.alert(signInScreen.activity, AppUtils.format(R.string.please_ask_your_admin_to_make_you_a_member_or_visit_s_etc, AppUtils.string(R.string.www_app_com)), AppUtils.string(R.string.no_company_found)) {
                positiveButton(R.string.www_app_com) {
                    Analytics.logEvent("WeBrand learn more")
                    Logger.openUrl(signInScreen.activity, "https://company.example")
                }
                negativeButton(android.R.string.cancel) {}
            })
            if (dialog != null) {
                dialog.setOnDismissListener {
                    ErrorHandler.logOut(signInScreen.activity)
                }
            } else
                ErrorHandler.logOut(signInScreen.activity)
        } else {
            if (!UserSession.isDestroyed(signInScreen.activity)) {
                // Non-WeBrand users get the alert with the company ID as its reason and a logout
                // as its errorHandler.
                SocialLogin.showCantSignInAlert(signInScreen, "company", companyId.toString(), Prefs.read(Prefs.userPrefs(), "user_email")
                        , SocialLogin.storedToken(signInScreen), errorHandler = { ErrorHandler.logOut(signInScreen.activity) })
            } else
                ErrorHandler.logOut(signInScreen.activity)
        }
    }
}
