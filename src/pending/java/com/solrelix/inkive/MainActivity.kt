/*
 * Holds process-wide state and runs startup work for the app as its Application subclass,
 * reachable anywhere through getInstance. onCreate stores the instance and creates the preference
 * store. It then applies any saved environment override, optionally starts crash reporting and
 * initialises analytics. It also registers lifecycle callbacks that recheck the app version, and
 * starts a main-thread loop that checks notifications every 90 seconds. Version results may open a
 * forced update screen or show throttled dialogs on tabsPagerActivity. Notification results update
 * unreadNotifications and are announced over EventBus with a CommandEvent.
 */
package com.solrelix.inkive

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.FragmentManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.crashlytics.android.Crashlytics
import com.solrelix.dorderio.R
import com.solrelix.inkive.activity.main.FragmentTabsPagerActivity
import com.solrelix.inkive.activity.main.NativeViewerActivity
import com.solrelix.inkive.fragments.DesignsFragment
import com.solrelix.inkive.model.AGProject
import com.solrelix.inkive.model.CommandEvent
import com.solrelix.inkive.network.ApiRequest
import com.solrelix.inkive.network.ConnectionChecker
import com.solrelix.inkive.network.JsonCallback
import com.solrelix.inkive.utilities.Analytics
import com.solrelix.inkive.utilities.ErrorReporter
import com.solrelix.inkive.utilities.LoadingDialog
import com.solrelix.inkive.utilities.PreferenceStore
import com.solrelix.inkive.utilities.ToastUtils
import com.solrelix.inkive.widget.BadgeView
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.RequestBody
import de.greenrobot.event.EventBus
import io.fabric.sdk.android.Fabric

class MainActivity : Application() {

    companion object {
        val logTag = MainActivity::class.java.simpleName

        /**
         * Assigned only in onCreate, so getInstance returns null until the Application has been
         * created.
         */
        private var instance: MainActivity? = null

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * checkAppVersion uses this as the dialog context; while it is null, RECOMMEND and INFORM
     * results show nothing.
     */
    var tabsPagerActivity: FragmentTabsPagerActivity? = null

    var fragment: DesignsFragment? = null

    /**
     * Together with viewerPage, this is what openCurrentProject hands to the viewer.
     */
    var agProject: AGProject? = null
    var updateStatus: Boolean = false
    /**
     * Replaced by each successful notification check and stays 0 until the first response arrives.
     */
    var unreadNotifications: Int = 0

    var flagI = false
    var flagJ = false
    var flagK = false


    var fragmentManager: FragmentManager? = null
    var viewerPage = 0
    var textN: String? = null
    var textO: String? = null
    var loadingDialog: LoadingDialog? = null
    /**
     * Lateinit and assigned early in onCreate; applyEnvironment, checkAppVersion and
     * checkNotifications read it and would throw if called before onCreate.
     */
    lateinit var prefs: PreferenceStore

    var badgeView: BadgeView? = null

    lateinit var handler: Handler
    private lateinit var pollingTask: Runnable
    var selectedIndex = -1

    var pollCount = 0

    var pendingUrl = ""

    /**
     * Returns true and shows a toast when there is no data connection.
     */
    fun isOffline(): Boolean {
        // Shows the toast as a side effect, so each polling cycle while offline shows it again.
        val offline = !(ConnectionChecker.getInstance(this).isConnected())
        if (offline) ToastUtils.show(this, "No active data connection!", 1)
        return offline
    }

    fun openCurrentProject() {
        openViewer(agProject, viewerPage)
    }

    fun openViewer(project: AGProject?, page: Int) {
        val intent = Intent(this, NativeViewerActivity::class.java)
        intent.putExtra("argAgProject", project)
        intent.putExtra("argViewerPageToStartFrom", page)
        // The Application is not an Activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        prefs = PreferenceStore(this)

        // Runs before the first ApiRequest below is built, so ApiConfig.baseUrl is already set
        // when the notification and version requests go out.
        applyEnvironment()
        if (!ErrorReporter.isDisabled()) {
            Fabric.with(this, Crashlytics())
        }
        Analytics.init(this)

        // re-check the app version whenever a root tabs or landing activity resumes
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
                // isTaskRoot limits the check to an activity at the bottom of its task, so a tabs
                // activity resumed above another activity does not trigger it.
                if (activity.isTaskRoot && (activity is FragmentTabsPagerActivity || activity is LandingActivity)) {
                    checkAppVersion()
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, s: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })

        // pollingTask is posted below and checks again soon after onCreate returns, so startup
        // makes two notification checks before the 90 second cycle begins.
        checkNotifications()

        // code to handle polling
        pollingTask = object : Runnable {
            override fun run() {

                checkNotifications()

                // Reposts itself with a delay of 90 * 1000 = 90,000 ms, and nothing in this class
                // removes it, so polling lasts as long as the process.
                handler.postDelayed(this, 90 * 1000)
            }
        }

        // The main looper runs the task and its follow-up UI work on the main thread. handler is
        // only used after this assignment, because pollingTask runs only once posted.
        handler = android.os.Handler(Looper.getMainLooper())
        handler.post(pollingTask)

        checkAppVersion()
    }

    // applies a saved environment override and sets the API base url
    fun applyEnvironment() {
        val environmentOverride = prefs.getString("prefsKeyEnvironmentOverride")
        // An empty string means no override is saved, and isLive keeps its current value. A value
        // equal to the live base URL selects live, and any other non-empty value selects dev.
        if (environmentOverride != "") {
            ApiConfig.isLive = environmentOverride == "https://live.example/"
            ToastUtils.show(this, "Environment overriden to ${if (ApiConfig.isLive) "live" else "dev"}", 0)
        }
        // The base URL is always derived from isLive, whether or not an override was applied.
        ApiConfig.baseUrl = if (ApiConfig.isLive) "https://live.example/" else "https://dev.example/app/"
    }

    // Does app need update?
    fun checkAppVersion() {
        val sdkVersion: String = "" + Build.VERSION.SDK_INT
        // The app version and build are fixed literals, sent together with the device SDK level.
        val formBody: RequestBody = FormEncodingBuilder().add("appver", "2.0.2").add("build", "12").add("sysver", sdkVersion).add("android", "1").build()

        val request = ApiRequest(this, "app/api/version", formBody)

        request.silent = true
        request.anonymous = true

        request.execute(object : JsonCallback() {
            override fun onSuccess() {
                if (result != null) {
                    logTag
                    "does app need to update result: $result"
                    // Uppercasing makes the match case-insensitive. YES clears the task and opens
                    // the update screen, so the user cannot go back to earlier activities.
                    if (result!!.toUpperCase() == "YES") {
                        val intent = Intent(this@MainActivity, PleaseUpdateActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else if (result!!.toUpperCase() == "RECOMMEND") {
                        if(tabsPagerActivity == null) return; // don't show this if the tabs activity is not set.
                        val lastUpdateAlertTime = prefs.getLong("keyLastRecommendedUpdateAlertTime")
                        logTag
                        // Whole days since the dialog was last shown, using integer division. For
                        // example, 4.5 days (388,800,000 ms) gives 4 and the dialog shows, while
                        // 3.9 days gives 3 and it does not.
                        val delta = (System.currentTimeMillis() - lastUpdateAlertTime) / 1000 / 60 / 60 / 24
                        logTag

                        // More than 3 whole days means at least 4 days between recommended-update
                        // dialogs.
                        if(delta > 3) {
                            AlertDialog.Builder(this@MainActivity.tabsPagerActivity)
                                    .setTitle(R.string.update_recommended)
                                    .setMessage(R.string.we_have_made_a_lot_of_changes_to_dorderio)
                                    .setPositiveButton(R.string.update_now) { di, i ->
                                        openMarketPage()
                                        di.cancel()
                                    }
                            .setNegativeButton(R.string.update_later)
                            {
                                di, i ->
                                di.cancel()
                            }.show()

                            // Saved when the dialog is shown, whichever button is chosen later, so
                            // dismissing it still restarts the interval.
                            prefs.putLong("keyLastRecommendedUpdateAlertTime", System.currentTimeMillis())
                        }

                    } else if (result!!.toUpperCase() == "INFORM") {
                        if(tabsPagerActivity == null) return; // don't show this if the tabs activity is not set.
                        val lastUpdateAlertTime = prefs.getLong("keyLastAvailableUpdateAlertTime")
                        logTag
                        val delta = (System.currentTimeMillis() - lastUpdateAlertTime) / 1000 / 60 / 60 / 24
                        logTag

                        // INFORM keeps its own timestamp key and a longer interval of at least 8
                        // whole days, so it is throttled separately from RECOMMEND.
                        if(delta > 7) {
                            AlertDialog.Builder(this@MainActivity.tabsPagerActivity)
                                    .setTitle(R.string.new_version_of_dorderio_is_available)
                                    .setMessage(R.string.would_you_like_to_update_now)
                                    .setPositiveButton(R.string.update_now) { di, i ->
                                        openMarketPage()
                                        di.cancel()
                                    }
                                    .setNegativeButton(R.string.update_later)
                                    {
                                        di, i ->
                                        di.cancel()
                                    }.show()

                            prefs.putLong("keyLastAvailableUpdateAlertTime", System.currentTimeMillis())
                        }
                    }
                }
            }
        })

    }

    fun openMarketPage() {
        val packageName = applicationInfo.packageName
        // A market: URI built from this app's own package name, opened in a cleared new task.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    fun checkNotifications() {
        // Only requests when a connection exists and a non-empty user_hash is stored.
        if (!isOffline() && prefs.getString("user_hash") != "") {
            val notificationRequest = ApiRequest(this, "inkive/checknotifications")
            notificationRequest.execute(object : JsonCallback() {
                override fun onSuccess() {
                    if (this.response != null) {
                        this@MainActivity.unreadNotifications = this.response!!.getInt("unread_notifications")
                        // Posted after the count is stored, so subscribers handling
                        // cmdUpdateActionBar read the new value.
                        EventBus.getDefault().post(CommandEvent("cmdUpdateActionBar"))
                    }
                }
            })
        }
    }
}
