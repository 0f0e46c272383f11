package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.core.fragment.DialogScreenFragment

/**
 * The buttons of a sheet that tells what is new, told apart by [index]: 0 closes the sheet, 1 opens
 * the upgrade that it offers, telling the analytics and the back-end's setup incentive of the
 * business use it tries, and closes it.
 */
class FragmentClickListener(private val fragment: DialogScreenFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 1) {
            WhatsNewSetupAnalytics()
            fragment.activity.openUpgrade("Whats new")
        }
        fragment.dismiss()
    }
}
