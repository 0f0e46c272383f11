package base.shared.app.utilities

import android.app.Activity
import android.content.Intent
import com.dorderio.app.LandingActivity
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.signOut

/** Ends a session that can't go on. */
object ErrorHandler {
    /**
     * Signs the user out for the reason that [flow] gives and starts the app again from its
     * landing screen, closing every screen of the session.
     */
    @JvmStatic
    @JvmOverloads
    fun logOut(activity: Activity, flow: LogOutFlow = LogOutFlow.SILENT) {
        Analytics.log("Log out: $flow")
        signOut(activity)
        activity.startActivity(Intent(activity, LandingActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
