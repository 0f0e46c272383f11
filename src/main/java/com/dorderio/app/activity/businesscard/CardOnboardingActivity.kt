package com.dorderio.app.activity.businesscard

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo
import dagger.hilt.android.AndroidEntryPoint

/**
 * Makes the user's first digital card: the card creation screen, whose card and sign-in steps live
 * in this activity's view models.
 */
@AndroidEntryPoint(ContainerActivity::class)
class CardOnboardingActivity : Hilt_CardOnboardingActivity() {
    override val startScreen: ScreenInfo get() = Screen.CREATE_CARD
}
