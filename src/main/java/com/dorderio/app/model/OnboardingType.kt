package com.dorderio.app.model

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dorderio.core.base.appContext
import com.dorderio.core.base.toDs
import com.solrelix.dorderio.R

/** The onboarding that a new user goes through, for his own projects or for a business; pickers show each with its title and icon. */
enum class OnboardingType(@StringRes val titleId: Int, @DrawableRes val iconId: Int) {
    PERSONAL(R.string.personal_projects, R.drawable.ic_onboarding_personal),
    BUSINESS(R.string.my_own_business, R.drawable.ic_onboarding_business);

    val title: String get() = titleId.toDs()

    val icon: Drawable? get() = ContextCompat.getDrawable(appContext, iconId)
}
