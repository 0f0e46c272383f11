/*
 * Lists the user types offered in a picker. Only PERSONAL and BUSINESS carry an onboarding type,
 * and every title and icon property is read from it, so the other three entries return null for
 * all of them.
 */
package com.dorderio.app.model

import androidx.core.text.htmlEncode
import androidx.fragment.app.FragmentActivity
import com.solrelix.dorderio.R
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.toDs
import com.dorderio.core.base.toHex
import com.dorderio.core.fragment.PickerItem

enum class UserType(private val userTypeTitleId: Int, val onboardingType: OnboardingType? = null) : PickerItem {
    PERSONAL(R.string.personal_projects, OnboardingType.PERSONAL),
    BUSINESS(R.string.my_own_business, OnboardingType.BUSINESS),
    EMPLOYER(R.string.the_company_i_work_for),
    CLIENTS(R.string.my_clients),
    NONPROFIT(R.string.a_not_for_profit_organization);

    /**
     * Wraps the HTML-escaped localized title in a font tag whose colour is the activity's colorOf
     * value written as hex.
     */
    fun toHtml(activity: FragmentActivity) = "<font color='" + activity.colorOf.toHex() + "'>" + userTypeTitleId.toDs().htmlEncode() + "</font>"

    override val title get() = onboardingType?.title
    override val titleId get() = onboardingType?.titleId
    override val contentDescription: String? get() = null
    override val icon get() = onboardingType?.icon
    override val iconId get() = onboardingType?.iconId
}
