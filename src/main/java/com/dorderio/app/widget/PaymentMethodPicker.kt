package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.fragment.OptionsDialogFragment

/**
 * The sheet that lists the payment methods; the picked one goes out as "cmdExecuteAction" to the
 * screen whose id the sheet got under "item".
 */
class PaymentMethodPicker : OptionsDialogFragment<PaymentMethod>() {

    override fun defaultItems(): List<PaymentMethod> = PaymentMethod.values().toList()

    override fun onItemClick(v: View, position: Int) {
        CommandEvent("cmdExecuteAction", id = arguments?.getLong("item"), data = items[position]).post()
        dismiss()
    }
}
