package com.dorderio.app.activity.businesscard

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.ScreenInfo
import dagger.hilt.android.AndroidEntryPoint

/**
 * The user's digital cards: the card creation screen, or the screen that the intent names
 * ("argScreen", the cards' list); the cards and the sign-in step live in this activity's view models.
 */
@AndroidEntryPoint(ContainerActivity::class)
class CardOnboardingActivity : Hilt_CardOnboardingActivity() {
    override val startScreen: ScreenInfo get() = intent.getSerializableExtra("argScreen") as? Screen ?: Screen.CREATE_CARD
}
