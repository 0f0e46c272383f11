/*
 * Routes a view click to HelpAction so it opens the same help menu.
 */
package com.dorderio.app.activity.main

import android.view.View

class ShowHelpClickListener(val action: HelpAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.showHelp()
    }
}
