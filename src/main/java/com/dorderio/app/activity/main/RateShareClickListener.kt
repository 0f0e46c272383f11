/*
 * On click, shows an alert asking the user to rate and share the app after a great processing
 * experience, with a RateShareFeedbackDialog built from this listener.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertUtils

class RateShareClickListener(val activity: DesignEditorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertUtils.show(
            AlertUtils.alert(
                activity,
                R.string.rate_us_5_stars_and_share_this_app,
                R.string.report_great_processing_experience,
                RateShareFeedbackDialog(this)
            )
        )
    }
}
