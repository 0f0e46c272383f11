package com.dorderio.app.activity.main

import android.view.View

/**
 * Any click opens the same help options list as HelpClickListener.
 */
class HelpClickListener2(val action: HelpAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.showHelp()
    }
}
