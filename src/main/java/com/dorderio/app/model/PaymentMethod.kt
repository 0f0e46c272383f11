package com.dorderio.app.model

import androidx.annotation.StringRes
import com.solrelix.dorderio.R

/**
 * How the user pays: through Google Play or by card. The payment spinners list the constants in
 * this order, so a spinner position is an ordinal.
 */
enum class PaymentMethod(@StringRes val titleRes: Int) : com.dorderio.core.fragment.PickerItem {
    GOOGLE(R.string.payment_method_google),
    CARD(R.string.payment_method_card);

    override val title: String? get() = null
    override val titleId: Int? get() = titleRes
}
