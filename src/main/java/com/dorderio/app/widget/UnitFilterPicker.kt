package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.UnitFilter
import com.dorderio.core.fragment.OptionsDialogFragment

/** The sheet that lists the unit filters of the format lists; the picked one goes out as "cmdUnitFilterSelected". */
class UnitFilterPicker : OptionsDialogFragment<UnitFilter>() {

    override fun defaultItems(): List<UnitFilter> = UnitFilter.values().toList()

    override fun onItemClick(v: View, position: Int) {
        CommandEvent("cmdUnitFilterSelected", obj = items[position]).post()
        dismiss()
    }
}
