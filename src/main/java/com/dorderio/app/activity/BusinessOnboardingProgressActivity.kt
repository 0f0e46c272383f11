/*
 * Shows the business onboarding progress screen without a toolbar, copying the company id and
 * customization workspace from the launching intent into the fragment's arguments.
 */
package com.dorderio.app.activity

import android.os.Bundle

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs

class BusinessOnboardingProgressActivity : ContainerActivity() {

    override val toolbarMode = ContainerActivity.ToolbarMode.NO_TOOLBAR

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Falls back to -1 when the intent carries no company id.
		val companyId = intent.getLongExtra("argCompanyId", -1L)

		// Only on first creation, so recreating the activity does not show another fragment.
		if (savedInstanceState == null) {
			val customizationWorkspace = intent.getStringExtra("argOnboardingWorkspaceForCustomization")
			val f = Screen.BUSINESS_ONBOARDING_PROGRESS.create()
			f.withArgs(
				"argCompanyId" to companyId,
				"argOnboardingWorkspaceForCustomization" to customizationWorkspace)
			showFragment(f)
		}
	}

}
