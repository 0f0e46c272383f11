/*
 * Sets up the application process and routes push notifications. onCreate copies the Hilt-injected
 * repositories into companion fields that the rest of the code reads statically. It then installs
 * locale, theme, font, HTTP, logging and crash hooks in a fixed order. After that it starts
 * background jobs that fetch config, endpoints, formats, the user and products in parallel and
 * start the third-party SDKs. Incoming pushes pass through remoteNotificationReceived and
 * onNotificationReceived, which may handle them without showing them. Tapped pushes pass through
 * notificationOpened and the OSNotification.data extension into onNotificationOpened, which turns
 * the "go" key into a screen launch.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.multidex.MultiDex
import com.solrelix.dorderio.R
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.activity.CreditOfferActivity
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.activity.MoreAppsActivity
import com.dorderio.app.activity.ScrollableUpgradeOfferActivity
import com.dorderio.app.activity.UpgradeOfferActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.FileStatus
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LicenseableDeserialization
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.RectDeserialization
import com.dorderio.app.model.RectFDeserialization
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.VersionedEndpointsRepository
import com.dorderio.app.model.cacheFor
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.ExpensesRepository
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.initFirestarter
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.SessionListener
import com.dorderio.app.utilities.withNotification
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.appLocale
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.core.base.*
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.*
import com.dorderio.core.util.AudioProvider
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.IntBooleanDeserialization
import com.dorderio.core.util.IntentFactory
import com.dorderio.core.util.VideoProvider
import com.dorderio.multiplatform.data.core.util.runInParallel
import com.dots.abedalkareem.amdotsview.AMDots
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionConfig
import com.qonversion.android.sdk.dto.QEnvironment
import com.qonversion.android.sdk.dto.QLaunchMode
import com.squareup.picasso.getDefaultCache
import com.squareup.picasso.getDefaultPicassoCache
import dagger.hilt.android.HiltAndroidApp
import dispatchers.AppDispatchers
import http.HttpClientSetup
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.security.SecureRandom
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import typefaces.FontRegistry
import typefaces.FontResource

@HiltAndroidApp(android.app.Application::class)
class Dorderio : Hilt_Dorderio(), SubscriptionObserver, OneSignal.OSNotificationOpenedHandler,
    OneSignal.OSRemoteNotificationReceivedHandler {
    /**
     * Shows or hides the shared progress view. An AMDots view is stopped before being started, so
     * a view that is already animating restarts instead of being started twice. Any other view is
     * toggled between VISIBLE and GONE, so a hidden one takes no layout space.
     */
    class ProgressIndicator : CoreConfig.ProgressHandler {
        override fun setVisible(progressMain: View, visible: Boolean) {
            (progressMain as? AMDots)?.let { dots ->
                if (visible) {
                    dots.stop()
                    dots.start()
                } else
                    dots.stop()
            } ?: run { progressMain.visibility = if (visible) View.VISIBLE else View.GONE }
        }
    }

    /**
     * Lets core code tell Compose hosts apart from classic views; only a view that is itself a
     * ComposeView matches, not its children.
     */
    class ComposeViewDetector : CoreConfig.ViewChecker {
        override fun matches(view: View): Boolean = view is ComposeView
    }

    /**
     * Forces appLocale onto contexts. wrap returns a new configuration context, while updateLocale
     * rewrites the locale on an existing context, its application context and every base context
     * beneath it. Resources resolved from any of them then use the same language.
     */
    class ContextWrappingStrategy : CoreConfig.LocaleStrategy {
        override fun locale(): Locale = appLocale

        override fun onConfigurationChanged(context: Context) {
            updateLocale(context)
        }

        override fun onActivityCreated(context: Context) {
            updateLocale(context)
        }

        /**
         * Sets the locale on the context's own Configuration object, changing it in place, and on
         * the formatting locale, then builds a context from that configuration.
         * fromAttachBaseContext is not consulted.
         */
        override fun wrap(context: Context, fromAttachBaseContext: Boolean): Context {
            val configuration = context.resources.configuration
            val locale = appLocale
            configuration.setLocale(locale)
            setFormattingLocale(locale)
            return context.createConfigurationContext(configuration)
        }

        override fun createContext(context: Context): Context = wrap(context)

        /**
         * Reflective handles to the private mResources fields. Each is looked up on the first
         * clearResourcesCache call for its wrapper type and reused afterwards; each is null until
         * then.
         */
        var fontLoader: Field? = null

        var appCompatLoader: Field? = null

        var activityLoader: Field? = null

        // Drops the cached Resources held by theme wrappers so the new locale is picked up
        fun clearResourcesCache(context: Context) {
            // Nulling mResources makes the wrapper rebuild its Resources from the updated
            // configuration on next access. The framework and AppCompat ContextThemeWrapper
            // classes are separate types, so each needs its own field handle. The
            // AppCompatActivity check below runs whichever wrapper branch matched, so such an
            // activity also has that class's field cleared.
            if (context is ContextThemeWrapper) {
                if (fontLoader == null) {
                    fontLoader = ContextThemeWrapper::class.java.getDeclaredField("mResources")
                            .apply {
                                isAccessible = true
                            }
                }

                fontLoader!!.set(context, null)
            } else if (context is androidx.appcompat.view.ContextThemeWrapper) {
                if (appCompatLoader == null) {
                    appCompatLoader = androidx.appcompat.view.ContextThemeWrapper::class.java.getDeclaredField("mResources")
                            .apply {
                                isAccessible = true
                            }
                }

                appCompatLoader!!.set(context, null)
            }

            if (context is AppCompatActivity) {
                if (activityLoader == null) {
                    activityLoader = AppCompatActivity::class.java.getDeclaredField("mResources")
                            .apply {
                                isAccessible = true
                            }
                }

                activityLoader!!.set(context, null)
            }
        }

        /**
         * Called when an activity is created and on configuration changes. All steps share one
         * try, so a failed reflective access stops the remaining locale updates but is only
         * logged; coroutine cancellation is rethrown.
         */
        fun updateLocale(context: Context) {
            try {
                // When the user chose a fixed day or night theme, the context's uiMode is copied
                // onto the application's current configuration so both agree on night mode.
                if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    context.applicationContext?.let { it.currentConfiguration().uiMode = context.resources.configuration.uiMode }

                // Runs before the locale is written, so the Resources rebuilt later come from the
                // updated configuration.
                clearResourcesCache(context)

                val locale = appLocale

                Locale.setDefault(locale)

                // Skipped when the context is the application context itself, since the next step
                // already updates that context.
                if (context != context.applicationContext) {
                    context.applicationContext.resources.configuration.setLocale(locale)
                }

                context.resources.configuration.setLocale(locale)
                // Walks the wrapper chain down to the innermost base context. For an activity
                // wrapped by a theme wrapper, both the wrapper's base and that base's own base get
                // the locale. The loop stops at the first base that is not a ContextWrapper.
                var ctx = context as? ContextWrapper

                while (ctx != null) {
                    ctx.baseContext?.resources?.configuration?.setLocale(locale)
                    ctx = ctx.baseContext as? ContextWrapper
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                L.log(Log.ERROR, e)
            }
        }
    }

    /**
     * Stores list data ages in the per-key cache from cacheFor, so core list code can judge
     * staleness. It also shows the bottom navigation when a list reaches its end.
     */
    class RecyclerCache : CoreConfig.RecyclerHandler {
        override fun setDataAge(dataKey: String, age: Long) {
            cacheFor(dataKey).age = age
        }

        override fun getDataAge(dataKey: String) = cacheFor(dataKey).age

        override fun showBottomNavigationIfNeeded(recycler: Recycler<*>) {
            val f = recycler.fragment

            // Only screen fragments that host a bottom navigation qualify. The condition reads as
            // empty OR (idle AND last item fully visible); scrollState 0 is RecyclerView's idle
            // state. With 20 items, an idle list whose last completely visible position is 19
            // sends the command, and 18 does not. An empty list always sends it.
            if (f is ScreenFragment && f.hasBottomNavigation) {
                // Only once scrolling has stopped at the very last item
                if (recycler.isEmpty() || recycler.scrollState == 0 &&
                    recycler.lastCompletelyVisiblePosition == recycler.layoutManager()!!.itemCount - 1
                ) {
                    CommandEvent("cmdShowBottomNavigation")()
                }
            }
        }

        /**
         * Defers AppRecyclerTask through the uiThread extension on 10L instead of running it
         * inside the scroll callback. The unchecked cast lets the task object be passed as a plain
         * function.
         */
        override fun onScrolled(recycler: Recycler<*>) {
            @Suppress("UNCHECKED_CAST")
            10L.uiThread(AppRecyclerTask(this, recycler) as () -> Unit)
        }

        /**
         * Keys that start with the templates screen key use Constants.templatesCacheAge; every
         * other key keeps the interface default.
         */
        override fun getMaxDataAge(dataKey: String) =
            if (dataKey.startsWith(Screen.TEMPLATES.key)) {
                Constants.templatesCacheAge
            } else {
                super.getMaxDataAge(dataKey)
            }
    }

    /**
     * Process-wide state shared by activities, services and the push handlers. It lives as long as
     * the process and is not saved here.
     */
    companion object {
        var isDebugBuild: Boolean = false

        var isTestMode: Boolean = false

        var isTrialEnabled = false

        var isTablet = false

        var isProUser = false

        var isOfflineMode = false

        var isEmailBlacklistLoaded = false

        var isAppInForeground = false

        /** Set by a listener of a command event that handled it, so the sender does not do it again. */
        @Volatile
        var commandHandled = false

        /**
         * Tied to the process lifecycle, so jobs launched here outlive individual activities and
         * are not cancelled when one closes.
         */
        @Deprecated("for migration purposes only")
        val appScope: LifecycleCoroutineScope = ProcessLifecycleOwner.get().lifecycleScope

        /**
         * These lateinit repository fields are filled from the injected instances in onCreate.
         * Reading one before that throws UninitializedPropertyAccessException; settings() below
         * has no such guard, unlike appConfig.
         */
        @Deprecated("for migration purposes only")
        lateinit var formatsRepository: FormatsRepository

        @Deprecated("for migration purposes only")
        lateinit var versionedEndpointsRepository: VersionedEndpointsRepository

        @Deprecated("for migration purposes only")
        lateinit var repository: Repository

        @Deprecated("for migration purposes only")
        lateinit var configRepository: ConfigRepository

        /** The app's configuration as the back end last sent it ("config"); null before the first fetch. */
        val appConfig: org.json.JSONObject? get() = if (::configRepository.isInitialized) configRepository.getConfig() else null

        @Deprecated("for migration purposes only")
        lateinit var userRepository: UserRepository

        @Deprecated("for migration purposes only")
        lateinit var sizeRepository: SizeRepository

        @Deprecated("for migration purposes only")
        lateinit var designRepository: DesignRepository

        @Deprecated("for migration purposes only")
        lateinit var paymentRepository: PaymentRepository

        /**
         * Unread notification count, set from a push's "bdg" value by handleBadgeData.
         */
        var badgeCount = 0

        var retryCount = 8

        var pushRegistrationId: String? = null

        lateinit var expensesRepository: ExpensesRepository

        @Deprecated("use ConfigRepository::getConfig")
        var config: JSONObject? = null

        var emailBlacklist: List<String>? = null
            get() {
                // Read lazily from the default preferences and parsed as a list of strings; if the
                // stored JSON cannot be parsed, "[]" is parsed instead.
                if (field == null) {
                    val type = object : TypeToken<List<String>>() {}.type
                    val json = defaultPrefs().getString("prefsKeyEmailBlacklist", "[]")!!
                    @Suppress("UNCHECKED_CAST")
                    val list = (fromJsonOrNull(json, type) ?: fromJsonOrNull("[]", type)!!) as List<String>
                    // An empty list is kept as null, so while the stored list is empty every
                    // access reads and parses the preference again.
                    field = list.ifEmpty { null }
                }
                return field
            }

        var activityCallback: (Activity.() -> Unit)? = null

        var pushLogger: Logger? = null

        var currentLanguage = ""

        /** The user whose profile and projects the friend's projects screen shows; empty when none is shown. */
        var profileUserId = ""

        /**
         * Launches block on the process-wide appScope through safeLaunch, on the I/O dispatcher
         * unless another is given. The caller can cancel the returned Job.
         */
        fun invokeAsync(dispatcher: CoroutineDispatcher = ioDispatcher, block: suspend () -> Unit): Job =
            appScope.safeLaunch(dispatcher, { block() })

        /**
         * Routes a tapped push to a screen by its "go" value. activitiesAboutToClose is forwarded
         * to AppReopenActivity on every fallback path. All launches add the new-task flag, so
         * context may be the application context.
         */
        fun onNotificationOpened(context: Context, data: JSONObject?, activitiesAboutToClose: Int = 0) {
            L.info("Push notification opened with payload data: $data")

            // Badge data is applied before routing, so even a payload without a go key updates the
            // count.
            handleBadgeData(data)

            PrefsRegistry.init(context)

            val redirect = data?.stringOrNull("go")

            // A reqBuild above 666 overrides any go value and opens the update screen. A missing
            // reqBuild reads as 0 through optInt and passes this check.
            if (data != null && data.optInt("reqBuild") > 666) {
                L.warn("Push notification REDIRECT FAILED, requires more recent app version, is 666 but needs ${data.optInt("reqBuild")}")

                launchActivity(context, PleaseUpdateActivity::class.java)
            } else if (redirect != null && data != null) {
                // Unknown go values fall to the else branch, which tries them as bottom tab names.
                when (redirect) {
                    "notifs", "addon" -> {
                        L.info("Push notification REDIRECT, reopening app")

                        startReopen(context, activitiesAboutToClose, "OPEN_NOTIFICATIONS_SCREEN")
                    }
                    "new_format", "format" -> {
                        val format = data.optString("format_id")
                        L.info("Push notification REDIRECT to format $format")

                        RedirectTarget.FORMAT.redirect(context, format)
                    }
                    "pdf" -> {
                        val project = data.optString("project_id")
                        val action = data.optString("action_performed")
                        L.info("Push notification REDIRECT to PDF action $action for project $project")

                        RedirectTarget.PDF.redirect(context, project, action)
                    }
                    "url" -> {
                        L.info("Push notification REDIRECT to open URL")

                        openUrl(context, data.optString("url"))
                    }
                    "send_post" -> {
                        try {
                            // getString throws when post_id is missing; the catch logs the error
                            // and no post is sent. The send runs on appScope, so it continues
                            // after the tapped screen closes.
                            val postId = data.getString("post_id")
                            appScope.launch(ioDispatcher) { repository.sendPost(context, postId, data) }
                        } catch (e: Throwable) {
                            if (e is CancellationException) throw e
                            L.log(Log.ERROR, e)
                        }
                    }
                    // Passes company and type as one "company:type" string, which is "false:VIDEO"
                    // when both keys are absent.
                    RedirectTarget.ADD_VIDEO.lowerCaseName -> {
                        RedirectTarget.ADD_VIDEO.redirect(
                            context,
                            data.optString("company", "false") + ":" + data.optString("type", "VIDEO")
                        )
                    }
                    "team_up" -> {
                        // Without team management rights the tap does nothing, with no reopen
                        // fallback.
                        if (canManageTeam) {
                            launchActivity(context, TeamActivity::class.java)
                        }
                    }
                    "ads" -> {
                        launchActivity(context, MoreAppsActivity::class.java)
                    }
                    "cancel_premium" -> {
                        launchActivity(context, com.dorderio.app.activity.CancelPremiumActivity::class.java, "argFromInApp" to data.optBoolean("from_in_app"))
                    }
                    "bonus_images" -> {
                        launchActivity(context, com.dorderio.app.activity.BonusImagesActivity::class.java)
                    }
                    RedirectTarget.REMOVE_BACKGROUND.lowerCaseName -> RedirectTarget.REMOVE_BACKGROUND.redirect(context)
                    RedirectTarget.DIGITAL_CARD.lowerCaseName -> RedirectTarget.DIGITAL_CARD.redirect(context)
                    RedirectTarget.AI_WRITE.lowerCaseName -> RedirectTarget.AI_WRITE.redirect(
                        context,
                        "Push campaign " + data.optString("campaign", "unspecified")
                    )
                    RedirectTarget.AI_IMAGE.lowerCaseName -> RedirectTarget.AI_IMAGE.redirect(
                        context,
                        "Push campaign " + data.optString("campaign", "unspecified")
                    )
                    RedirectTarget.AI_LOGO.lowerCaseName -> RedirectTarget.AI_LOGO.redirect(
                        context,
                        "Push campaign " + data.optString("campaign", "unspecified")
                    )
                    RedirectTarget.ANIMATION.lowerCaseName -> RedirectTarget.ANIMATION.redirect(context)
                    "collection" -> {
                        val collectionType = data.stringOrNull("type")
                        val domain = data.stringOrNull("domain")
                        // The folder path is built only when domain is present. Domain "flyers",
                        // sub_domain "sale" and campaign "spring" give
                        // "flyers/sale/fake_folder/spring". Without sub_domain the path is
                        // "flyers/fake_folder/spring", and without domain it is null.
                        val path = domain?.let {
                            val subDomain = data.stringOrNull("sub_domain")
                            val campaign = data.stringOrNull("campaign")
                            it + (subDomain?.let { sub -> "/$sub" } ?: "") +
                                (campaign?.let { name -> "/fake_folder/$name" } ?: "")
                        }
                        RedirectTarget.TEMPLATE_COLLECTION.redirect(context, collectionType, path)
                    }
                    "upgrade", "credits" -> {
                        // Decides whether this user may be sent to the offer. credits is blocked
                        // for company users. upgrade is always blocked for Pro+ users. For other
                        // users it is blocked when they already have Pro, unless reason contains
                        // "Retention". A Pro subscriber with reason "Retention winback" still sees
                        // the offer.
                        val blocked = if (redirect == "credits") {
                            isCompanyUser
                        } else if (!isProPlusUser) {
                            hasProSubscription && !data.optString("reason").contains("Retention")
                        } else {
                            true
                        }

                        // Blocked users are only returned to the app. The warning's wording
                        // depends on isCompanyUser alone, whichever case caused the block.
                        if (blocked) {
                            L.warn(
                                "Push notification REDIRECT to $redirect FAILED, user is " +
                                    if (isCompanyUser) "part of a company" else "already subscribed to Pro+"
                            )

                            startReopen(context, activitiesAboutToClose)
                        } else if (data.optString("flow").contains("discount")) {
                            L.info("Push notification REDIRECT to $redirect discount offer")

                            // An explicit reason wins; otherwise it is built from the campaign, so
                            // campaign "spring" gives "Push discount campaign spring".
                            val reason = if (data.has("reason")) data.getString("reason")
                            else ("Push discount campaign " + data.optString("campaign", "unspecified")).trim()
                            val proPlusFlow = data.optString("flow").contains("pro_plus")
                            // A credits push from a user who cannot buy credits falls through to
                            // the upgrade choice. checkUpgradeState runs first so
                            // showsScrollableUpgrade reflects current state. The scrollable screen
                            // needs a scrollable variant and "scrollable" in flow.
                            val offerType = if (redirect == "credits" && canBuyCredits) {
                                "credits"
                            } else {
                                checkUpgradeState()
                                if ((showsScrollableUpgrade || isScrollableUpgradeVariant) &&
                                    data.optString("flow").contains("scrollable")
                                ) "upgradeScrollable" else "upgrade"
                            }
                            // Credits offers carry no period. Upgrade offers are monthly when flow
                            // contains "monthly" and annual otherwise, so flow "discount_monthly"
                            // gives a monthly upgrade offer.
                            val period = if (redirect == "credits") ""
                            else if (data.optString("flow").contains("monthly")) "monthly" else "annual"
                            // The offer is built with 0L as its last argument and passed to the
                            // screen as JSON through toJson.
                            val offer = LimitedOffer(offerType, period, 0L)

                            when (offer.type) {
                                "credits" -> launchActivity(
                                    context, CreditOfferActivity::class.java,
                                    "FROM_REDIRECT" to true, "argReason" to reason, "OFFER" to offer.toJson()
                                )
                                "upgrade" -> launchActivity(
                                    context, UpgradeOfferActivity::class.java,
                                    "FROM_REDIRECT" to true, "argReason" to reason, "PRO_PLUS_FLOW" to proPlusFlow,
                                    "OFFER" to offer.toJson()
                                )
                                "upgradeScrollable" -> launchActivity(
                                    context, ScrollableUpgradeOfferActivity::class.java,
                                    "FROM_REDIRECT" to true, "argReason" to reason, "PRO_PLUS_FLOW" to proPlusFlow,
                                    "OFFER" to offer.toJson()
                                )
                            }
                        } else {
                            L.info("Push notification REDIRECT to $redirect screen")

                            val reason = if (data.has("reason")) data.getString("reason")
                            else ("Push campaign " + data.optString("campaign", "unspecified")).trim()

                            // A business flow opens the upgrade target on the main thread with
                            // "business". Any other upgrade push opens it with the raw flow, which
                            // may be null. A credits push opens the credit packs only when the
                            // user can buy credits, and otherwise does nothing.
                            if (data.stringOrNull("flow") == "business") {
                                appScope.launchOnMain { RedirectTarget.UPGRADE.redirect(context, reason, "business") }
                            } else if (redirect != "credits") {
                                RedirectTarget.UPGRADE.redirect(context, reason, data.stringOrNull("flow"))
                            } else if (canBuyCredits) {
                                launchActivity(
                                    context, CreditPacksActivity::class.java,
                                    "FROM_REDIRECT" to true, "argReason" to reason
                                )
                            }
                        }
                    }
                    "auto_create" -> {
                        // Launched with no dispatcher, so the coroutine uses the lifecycle scope's
                        // default, the main dispatcher.
                        appScope.launch { TemplateAutomation.handlePush(context, data, true) }
                    }
                    else -> {
                        // The go value is converted with toEnumName and looked up in BottomTab. A
                        // name that matches no tab throws; the error is logged at debug level and
                        // the result is null.
                        val tab = try {
                            BottomTab.valueOf(redirect.toEnumName())
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            L.log(Log.DEBUG, e)
                            null
                        }

                        // A tab is used only when its isAvailable check exists and returns true,
                        // so a tab without the check counts as unavailable. The early return skips
                        // the IMPORT_PDF and reopen handling below.
                        if (tab != null && tab.isAvailable?.invoke() == true) {
                            L.info("Push notification REDIRECT to $tab")
                            RedirectTarget.TAB.redirect(context, tab.name)
                            return
                        }

                        // IMPORT_PDF is matched case-insensitively and forwarded as a tab name,
                        // although it is not a BottomTab.
                        if (redirect.equals("IMPORT_PDF", ignoreCase = true)) {
                            L.info("Push notification REDIRECT to IMPORT_PDF")
                            RedirectTarget.TAB.redirect(context, "IMPORT_PDF")
                        } else {
                            L.warn("Push notification REDIRECT FAILED, UNSUPPORTED DEEP LINK $redirect, reopening app")

                            startReopen(context, activitiesAboutToClose)
                        }
                    }
                }
            } else {
                // Reached when data is null or has no go key.
                L.warn("Push notification REDIRECT FAILED, NO DEEP LINK, reopening app")

                startReopen(context, activitiesAboutToClose)
            }
        }

        /**
         * Runs for each incoming push before it is shown. Returns true when the push was fully
         * handled here; the caller then keeps the system notification from appearing. The method
         * also tracks the campaign and may show a toast.
         */
        suspend fun onNotificationReceived(
            context: Context,
            title: String?,
            body: String?,
            data: JSONObject?,
            notificationId: Int
        ): Boolean {
            L.info("Push notification received with payload data: ${withNotification(data)}")

            val go = data?.stringOrNull("go")
            val campaign = data?.stringOrNull("campaign")

            if (campaign != null) Analytics.track("Pushed $campaign")

            // Badge data is applied only while some activity is running, and on the main
            // dispatcher.
            if (runningActivityCount > 0) withContext(mainDispatcher) { handleBadgeData(data) }

            val handled = with(context) {
                if (go == null || data == null) false
                else when (go) {
                    "auto_create" -> TemplateAutomation.handlePush(this, data, visibleActivityCount > 0)
                    "upgrade", "credits" -> if (visibleActivityCount > 0) {
                        // With a visible activity, upgrade and credits pushes open their screen at
                        // once by reusing the tap routing on the main dispatcher. In the
                        // background they stay unhandled for the user to tap.
                        L.info("Immediate push handling triggered")
                        withContext(mainDispatcher) { onNotificationOpened(context, data) }
                        true
                    } else {
                        false
                    }
                    "pdf" -> {
                        val action = data.optString("action_performed")
                        L.info("Push notification executing PDF action $action for project ${data.optString("project_id")}")

                        // A parsed PDF refreshes the designs in the background; every other action
                        // redirects to the PDF screen below instead.
                        if (action == "parsed") appScope.launch { designRepository.refresh() }

                        // Reads the stored PDF import status from user preferences. A missing
                        // value, "{}" or JSON that cannot be parsed gives null, and the push then
                        // counts as unhandled.
                        val status = try {
                            val json = userPrefs.getString("prefsKeyPdfImportStatus", null)
                            if (json == null || json == "{}") null
                            else fromJsonOrNull(json, object : TypeToken<FileStatus>() {}.type) as FileStatus?
                        } catch (e: Throwable) {
                            if (e is CancellationException) throw e
                            L.log(Log.ERROR, e)
                            null
                        }

                        // handlePdfAction runs only when a status exists, and the account is
                        // refreshed only when it reports success.
                        val pdfHandled = status != null &&
                            handlePdfAction(this, status, data.optString("project_id"), action, notificationId)

                        if (action != "parsed") RedirectTarget.PDF.redirect(this, data.optString("project_id"), action)

                        if (pdfHandled) refreshAccount(appScope)

                        pdfHandled
                    }
                    "addon" -> if (!isOffline(this)) {
                        // Files are converted only when the device is online; offline pushes stay
                        // unhandled so they are shown. getString throws when download_url is
                        // missing, and nothing here catches it.
                        L.info("Push notification executing file conversion action")
                        val url = resolveDownloadUrl(data.getString("download_url"))
                        val converted = convertFile(this, url)

                        if (converted) refreshAccount(appScope)

                        converted
                    } else {
                        L.warn("Push notification prevented from executing file conversion action, device has no connection")
                        false
                    }
                    "account_hold" -> {
                        // Writes to the preferences of the user named in the push, which need not
                        // be the signed-in user. The order id is added to the stored set, so a
                        // repeated push adds nothing new. The push still returns false and is
                        // shown.
                        val prefs = PrefsRegistry.forUser(this, data.getString("user_id"), false)
                        Analytics.track("Account hold detected")
                        prefs.setStringSet(
                            "prefsKeyAccountHoldOrderIds",
                            prefs.stringSet("prefsKeyAccountHoldOrderIds") + data.getString("order_id")
                        )
                        prefs.setString("prefsKeyPendingAccountHoldProduct", data.getString("subscription_id"))
                        false
                    }
                    else -> false
                }
            }

            // A toast needs text, a visible activity and a go value other than auto_create.
            // Handled pdf and addon pushes skip it, while a handled upgrade push still shows it.
            // Title and body are joined on separate lines, and a null part is dropped.
            if ((title != null || body != null) && visibleActivityCount > 0 && go != "auto_create" &&
                (!handled || go != "pdf" && go != "addon")
            ) {
                withContext(mainDispatcher) {
                    Toast.makeText(context, listOfNotNull(title, body).joinToString("\n"), Toast.LENGTH_LONG).show()
                }
            }

            return handled
        }

        /**
         * When extra is given it is added as a boolean flag set to true, for example
         * OPEN_NOTIFICATIONS_SCREEN.
         */
        private fun startReopen(context: Context, activitiesAboutToClose: Int, extra: String? = null) {
            if (extra != null) {
                launchActivity(
                    context, AppReopenActivity::class.java,
                    "ACTIVITIES_ABOUT_TO_CLOSE" to activitiesAboutToClose, extra to true
                )
            } else {
                launchActivity(context, AppReopenActivity::class.java, "ACTIVITIES_ABOUT_TO_CLOSE" to activitiesAboutToClose)
            }
        }

        /**
         * The new-task flag set by IntentFactory.newTask lets startActivity run from a context
         * that is not an activity, such as the application or a notification callback.
         */
        private fun launchActivity(context: Context, activityClass: Class<out Activity>, vararg extras: Pair<String, Any?>) {
            val intent = IntentFactory.intentFor(context, activityClass, *extras)
            IntentFactory.newTask(intent)
            context.startActivity(intent)
        }

        // Parses JSON, retrying once through a plain tree when the payload has duplicate keys
        private fun fromJsonOrNull(json: String, type: Type): Any? {
            // Any failure other than cancellation is kept as a Result so it can be inspected. Only
            // a JsonSyntaxException whose message mentions "duplicate key" is retried; every other
            // error is logged and gives null.
            val result = try {
                Result.success(gson.fromJson<Any?>(json, type))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }

            val error = result.exceptionOrNull() ?: return result.getOrNull()

            if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
                L.warning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", error))

                // The retry parses the text into a generic JsonElement tree, writes it out again
                // with toJson and parses that into the target type. A null tree, such as from the
                // text "null", gives a successful null.
                val retry = try {
                    Result.success(
                        gson.fromJson(json, object : TypeToken<JsonElement>() {})
                            ?.let { gson.fromJson<Any?>(it.toJson(), type) }
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }

                val retryError = retry.exceptionOrNull() ?: return retry.getOrNull()
                L.error(Exception("$type cannot be deserialized from $json", retryError))
                return null
            }

            L.error(Exception("$type cannot be deserialized from $json", error))
            return null
        }

        /**
         * Only payloads with a "bdg" key count, and only when badges are enabled. getInt throws if
         * the value is not numeric. The new count is announced with the cmdNewNotifications
         * command.
         */
        fun handleBadgeData(data: JSONObject?) {
            if (data?.has("bdg") == true && isNotificationBadgeEnabled) {
                badgeCount = data.getInt("bdg")

                CommandEvent("cmdNewNotifications")()
            }
        }

        /** The data of the last push the user opened, until the screen it asks for has read it. */
        var pendingPushData: JSONObject? = null

        /** The app's settings as the back-end's config gives them; null until they were fetched once. */
        fun settings(): JSONObject? = configRepository.getConfig()

        /** The work that waits for the next activity that comes to the front (after a sign-in). */
        private val activityTasks = java.util.concurrent.ConcurrentLinkedQueue<(Activity) -> Unit>()

        /** Runs [block] with the next activity that comes to the front. */
        fun runWithActivity(block: (Activity) -> Unit) {
            // Tasks wait in a concurrent queue in the order added, so any thread may add them.
            activityTasks.add(block)
        }

        /** Reports the error [tr] with [msg] to the crash reports and the analytics log. */
        @JvmStatic
        fun handleError(msg: String, tr: Throwable): Any? {
            // Always returns null, so a caller can use the call as an expression. The message,
            // summary and stack trace are joined with " ### " and logged in red.
            CrashReporter.logException(Exception(msg, tr))
            Analytics.log(msg + " ### " + L.summary(tr) + " ### " + L.stackTrace(tr), "#AA0000")
            return null
        }

        /** Runs the work that waits for [activity], now in front. */
        fun runActivityTasks(activity: Activity) {
            // Removes each task before running it, in the order added, so a task runs at most
            // once. Tasks added while the queue is being drained run in the same call.
            while (true) activityTasks.poll()?.invoke(activity) ?: break
        }

        /**
         * The remote config's values as one JSON object: a value that holds a JSON object or array
         * is read as one ("help_center"), others as their text; null before Firebase is set up.
         */
        val remoteConfig: JSONObject?
            get() = try {
                // Builds a new object on each read. Values are trimmed first. Text that starts
                // with { or [ but does not parse is kept as plain text.
                JSONObject().apply {
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().all.forEach { (key, value) ->
                        val text = value.asString().trim()
                        put(key, when {
                            text.startsWith("{") -> try { JSONObject(text) } catch (e: org.json.JSONException) { text }
                            text.startsWith("[") -> try { org.json.JSONArray(text) } catch (e: org.json.JSONException) { text }
                            else -> text
                        })
                    }
                }
            } catch (e: IllegalStateException) {
                // no Firebase app on this run
                null
            }
    }

    /**
     * Session id required by an interface this class implements; it is empty until something
     * assigns it.
     */
    override var sessionId: String = ""

    /**
     * Injected by Hilt during super.onCreate(); none of these fields may be read before that.
     */
    @Inject
    @Named("Dispatchers")
    lateinit var dispatchers: AppDispatchers

    @Inject
    lateinit var injectedRepository: Repository

    @Inject
    lateinit var injectedConfigRepository: ConfigRepository

    @Inject
    lateinit var injectedUserRepository: UserRepository

    @Inject
    lateinit var injectedFormatsCache: FormatsRepository

    @Inject
    lateinit var injectedVersionedEndpointsRepository: VersionedEndpointsRepository

    @Inject
    lateinit var injectedSizeRepository: SizeRepository

    @Inject
    lateinit var injectedDesignRepository: DesignRepository

    @Inject
    lateinit var injectedPaymentRepository: PaymentRepository

    /**
     * MultiDex is installed right after the base context is attached, before onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        MultiDex.install(this)
    }

    /**
     * Set to true at the end of initNotificationsSdk, once Sentry is set up. The chrome-version
     * callback in initHttpClients checks it before tagging Sentry.
     */
    var isInitialized = false

    /**
     * Turns a push into the payload onNotificationOpened expects. If additionalData already has a
     * go key, it is returned as is. Otherwise the launch URL, if any, supplies go and extra keys.
     * These are written into additionalData itself when it exists.
     */
    val OSNotification.data: JSONObject
        get() {
            if (additionalData?.has("go") == true) {
                return additionalData
            }

            val jsonObject = additionalData ?: newJsonObject()
            val launchURI = launchURL

            if (launchURI != null) {
                val screen: String?

                if (launchURI.isUrl) {
                    // A web URL becomes go "url", and any url already in the data is kept.
                    screen = "url"

                    if (!jsonObject.has("url")) {
                        jsonObject.put("url", launchURI)
                    }
                } else {
                    val uri = launchURI.asUri()

                    // Each query parameter becomes a key: a single value as a string, several as a
                    // JSONArray. For ?a=1&a=2 the key a holds ["1","2"].
                    for (param in uri.queryParameterNames) {
                        val values = uri.getQueryParameters(param)

                        when (values.size) {
                            0 -> { }
                            1 -> jsonObject.put(param, values.single())
                            else -> jsonObject.put(param, JSONArray(values))
                        }
                    }

                    val host = uri.host

                    // The hosts upgrade and credits, and any host starting with ai_, become go,
                    // and the path, passed through sanitizedUrl, becomes campaign. For a tab host,
                    // the path without slashes names the tab, falling back to "tab" when there is
                    // no path. Any other host becomes go directly.
                    screen = if (host == "upgrade" || host == "credits" || host?.startsWith("ai_") == true) {
                        uri.path?.sanitizedUrl?.let { jsonObject.put("campaign", it) }

                        host
                    } else if (host == "tab") {
                        uri.path?.replace("/", "")?.sanitizedUrl ?: host
                    } else {
                        host
                    }
                }

                if (screen != null)
                    jsonObject.put("go", screen)
            }

            return jsonObject
        }

    /**
     * The order of steps matters. The repository copies must come before initConfig, which hands
     * repository to SessionListener. The HTTP clients and preferences are set up before the later
     * steps that use them.
     */
    override fun onCreate() {
        super.onCreate()

        AudioProbe.init()

        initHttpClients()

        // material_showcaseview_prefs is mapped to the user preference file before
        // PrefsRegistry.init runs.
        PrefsRegistry.alias("material_showcaseview_prefs", userPrefsName)
        PrefsRegistry.init(this)

        prepareApp(this)

        initFirestarter(false)

        // Publishes the injected repositories through the static fields, so code that is not
        // injected reaches the same instances.
        formatsRepository = injectedFormatsCache

        versionedEndpointsRepository = injectedVersionedEndpointsRepository

        repository = injectedRepository

        configRepository = injectedConfigRepository

        userRepository = injectedUserRepository

        sizeRepository = injectedSizeRepository

        designRepository = injectedDesignRepository

        paymentRepository = injectedPaymentRepository

        expensesRepository = injectedExpensesRepository

        // Installed before applyLocale and before any activity exists, so every activity context
        // is wrapped with the app locale.
        CoreConfig.contextWrappingStrategy = ContextWrappingStrategy()

        applyLocale()

        initEnvironment(this)

        initDayNightMode()

        initConfig()

        initFonts()

        initCrashAndAnalytics()

        migrateLegacyData(this)

        registerActivityLifecycleCallbacks(com.dorderio.app.ActivityLifecycleCallbacks())

        registerAppReceivers(this)

        // Startup loading runs in the background. A signed-in user whose config needs refreshing
        // fetches the user-specific config, unless the flavour name contains "fluer". Everyone
        // else gets the general config. runInParallel starts all five loads together.
        appScope.launch(backgroundDispatcher) {
            val fetchConfig: suspend () -> Unit =
                if (shouldRefreshConfig && !Constants.flavor.contains("fluer") && isSignedIn) {
                    { injectedConfigRepository.fetchUserConfig() }
                } else {
                    { injectedConfigRepository.fetchConfig() }
                }

            runInParallel(
                fetchConfig,
                { injectedVersionedEndpointsRepository.fetchEndpoints() },
                { injectedFormatsCache.loadFormats() },
                { injectedUserRepository.loadUser() },
                { injectedPaymentRepository.loadProducts() }
            )
        }

        // Runs in order on the injected I/O dispatcher: Qonversion, Sentry, content-provider
        // cleanup, then cookie sync. Two discount preference keys are cleared on each launch. The
        // web cookies and the editor preload follow only for signed-in users.
        appScope.launch(dispatchers.io) {
            initQonversionSdk()
            initNotificationsSdk()
            cleanUpContentProviders()

            syncCookies(this@Dorderio, isSignedIn || isGuest, true)

            userPrefs.editor().remove("prefsKeyOfferingDiscount").remove("prefsKeyBlockShowingDiscount").apply()

            if (isSignedIn) {
                applyWebCookies(this@Dorderio)
                EditorWebViewer.preload(this@Dorderio)
            }
        }

        // OneSignal starts on its own coroutine, and the opened handler is registered only after
        // initWithContext returns.
        invokeAsync {
            OneSignal.initWithContext(this@Dorderio).also { OneSignal.setNotificationOpenedHandler(this@Dorderio) }
        }
    }

    /**
     * Registers screens, drawer items, theme attributes and handlers with CoreConfig, then
     * configures Firebase Remote Config. The fetch interval constant is in milliseconds and is
     * converted to seconds. fetchAndActivate runs asynchronously, so remoteConfig may still hold
     * older values shortly after start.
     */
    fun initConfig() {
        CoreConfig.setScreens(Screen.values().toList().toTypedArray())
        CoreConfig.setDrawerItems(DrawerItem.values().toList().toTypedArray())

        if (isVideoEditorApp) {
            CoreConfig.progressDrawable = R.drawable.progress_video_editor
        }

        CoreConfig.secondaryColorAttr = R.attr.colorQuaternary
        CoreConfig.prefsNameProvider = { userPrefsName }
        CoreConfig.setCompanyBranding(currentCompany?.branding)
        CoreConfig.textColorAttr = android.R.attr.textColorPrimary
        CoreConfig.delegate = CoreDelegate()
        CoreConfig.recyclerHandler = RecyclerCache()
        CoreConfig.progressHandler = ProgressIndicator()
        CoreConfig.viewChecker = ComposeViewDetector()
        CoreConfig.sessionListener = SessionListener(repository, appScope, dispatchers)

        Firebase.remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = TimeUnit.MILLISECONDS.toSeconds(Constants.remoteConfigFetchInterval)
        })
        Firebase.remoteConfig.fetchAndActivate()
    }

    fun initFonts() {
        Fonts.setDefaults(this, R.font.nunito, R.font.nunito_italic, R.font.nunito_bold, R.font.nunito_bold_italic, R.font.nunito_semibold, R.font.nunito_semibold)

        // Only the first catalog entry is registered. The LinkedHashSet keeps catalog order and
        // drops duplicate resources.
        val fonts = LinkedHashSet<FontResource>()

        for ((key, value) in FontCatalog.fonts.values.first()) {
            fonts.add(FontResource(value, key.fontFamily, key.fontStyle))
        }

        FontRegistry.register(fonts)
    }

    fun initDayNightMode() {
        // The theme preference is stored as text. The default "-1" equals
        // AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
        var currentDayNightMode = defaultPrefs().getString(R.string.prefsKeyTheme, "-1").toInt()

        // 0 is the legacy automatic mode, which is reset to following the system
        if (currentDayNightMode == 0) {
            defaultPrefs().setString(R.string.prefsKeyTheme, "-1")
            currentDayNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        } else if (currentDayNightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            // A fixed light or dark mode prepares the WebView in the background.
            appScope.safeLaunch(block = {
                prepareWebView(this@Dorderio)
            })
        }

        AppCompatDelegate.setDefaultNightMode(currentDayNightMode)
    }

    /**
     * Configures OkHttp for all app requests. The interceptor reads auth data, locale and cookie
     * values on every request, so sign-in changes apply without rebuilding the client.
     */
    fun initHttpClients() {
        sharedHttpClient = httpClient

        // Lazy, so the disk cache is opened only when first needed. The configure block and the
        // rebuilt client below share it.
        val defaultCache by lazy {
            getDefaultCache(this)
        }

        HttpClientSetup.configure = {
            defaultHttpConfig(this)
            cache(defaultCache)
            readTimeout(70L, TimeUnit.SECONDS)
            writeTimeout(70L, TimeUnit.SECONDS)
            callTimeout(2L, TimeUnit.MINUTES)

            interceptors().add(Interceptor { chain ->
                val request = chain.request()
                val url = request.url.toString()
                // Keeps the URL up to and including the first ".com/", or ".xyz/" when the URL
                // contains that, so the result can be compared with the base URL constants.
                val baseUrl = url.replaceAfter("." + (if (url.contains(".xyz/")) "xyz" else "com") + "/", "")
                val builder = request.newBuilder()
                val token = authToken
                val user = userToken
                val hash = userHash
                val locale = localeTag(appLocale)
                val appName = appNameCookie
                val flavour = cookieFlavour
                val flavourCookie = if (flavour.isNotEmpty()) "; flavour=$flavour" else ""
                // True when the request host equals the host of any known app URL; constants that
                // do not parse as URLs are dropped. Only app hosts receive the user cookies and
                // Basic credentials.
                val appHost = request.url.host in listOf(
                    Constants.apiUrl, Constants.authUrl, Constants.backendUrl, Constants.serviceUrl,
                    ApiUrls.storageUrl, ApiUrls.templatesApiUrl, ApiUrls.templatesCdnUrl, ApiUrls.marketplaceHost,
                    ApiUrls.searchHost, ApiUrls.webUrl, ApiUrls.appServerUrl, Constants.weBrandUrl()
                ).mapNotNull { it.toHttpUrlOrNull()?.host }
                val userCookie = if (appHost) "user_token=$user; user_hash=$hash; " else ""

                builder.header(
                    "Cookie",
                    "mobile=android; ${userCookie}ver=5.4.6; locale=$locale; app_name=$appName$flavourCookie"
                )
                builder.header("User-Agent", appUserAgent)

                // With a token, the four base URLs get Bearer and other app hosts get Basic.
                // Without a token, app hosts get Basic credentials from user token and hash when
                // both are non-empty. Other hosts get no Authorization header.
                if (token != null && (baseUrl == Constants.apiUrl || baseUrl == Constants.authUrl ||
                        baseUrl == Constants.backendUrl || baseUrl == Constants.serviceUrl)
                ) {
                    builder.header("Authorization", "Bearer $token")
                } else if (token != null) {
                    if (appHost) builder.header("Authorization", "Basic $token")
                } else if (appHost && user.isNotEmpty() && hash.isNotEmpty()) {
                    builder.header("Authorization", Credentials.basic(user, hash)).build()
                }

                chain.proceed(builder.build())
            })

            Analytics.addInterceptors(interceptors())
        }

        // Off the main thread, rebuilds the shared client with the disk cache. Picasso gets its
        // own client with a separate cache and a pool of at most 5 idle connections, each kept
        // alive for 10 seconds.
        invokeAsync {
            val okHttpClient = httpClient.newBuilder().cache(defaultCache).build()
            httpClient = okHttpClient
            sharedHttpClient = httpClient

            val picassoOkHttpClient = OkHttpClient.Builder()
                .cache(getDefaultPicassoCache(this@Dorderio))
                .connectionPool(ConnectionPool(5, 10L, TimeUnit.SECONDS))
                .build()

            initPicasso(this@Dorderio, picassoOkHttpClient)
        }

        try {
            // Sets up Gson with the custom deserialisers. The callback tags crash reports with the
            // Chrome version, and adds a Sentry tag only once Sentry is initialised, because
            // Sentry's setup runs later on the I/O dispatcher. Failures are logged and startup
            // continues.
            setup(
                this,
                LicenseableDeserialization.register(
                    RectFDeserialization.register(
                        RectDeserialization.register(
                            IntBooleanDeserialization.register(GsonBuilder().enableComplexMapKeySerialization())
                        )
                    )
                ).create()
            ) {
                if (isInitialized) {
                    Sentry.configureScope { scope -> scope.setTag("chrome_version", chromeVersion.toString()) }
                }

                CrashReporter.setCustomKey("chrome_version", chromeVersion.toString())
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            L.log(Log.ERROR, e)
        }
    }

    /**
     * File logging failures are logged and do not stop the remaining setup: the log routing, the
     * font error handler and initPdfTools.
     */
    fun initCrashAndAnalytics() {
        try {
            initFileLogger()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            L.log(Log.ERROR, e)
        }

        // Each LogHooks.add pairs message, throwable and combined handlers with Log priorities.
        // Priorities 6 and 7 (ERROR and ASSERT) go to the crash reporter and red analytics.
        // Priority 5 (WARN) goes to amber analytics, and 4 (INFO) to plain analytics with trimmed
        // stack traces.
        LogHooks.add(
            { msg: String ->
                CrashReporter.log(msg)
                Analytics.log(msg, "#AA0000")
            },
            { tr: Throwable ->
                CrashReporter.logException(tr)
                Analytics.log(L.summary(tr) + " ### " + L.stackTrace(tr), "#AA0000")
            },
            @Suppress("UNCHECKED_CAST")
            (AppErrorFunction() as (String, Throwable) -> Unit),
            6, 7
        )
        LogHooks.add(
            { msg: String -> Analytics.log(msg, "#FFC300") },
            { tr: Throwable -> Analytics.log(L.summary(tr) + " ### " + L.stackTrace(tr), "#FFC300") },
            { msg: String, tr: Throwable ->
                Analytics.log(msg + " ### " + L.summary(tr) + " ### " + L.stackTrace(tr), "#FFC300")
            },
            5
        )
        LogHooks.add(
            { msg: String -> Analytics.log(msg) },
            { tr: Throwable -> Analytics.log(L.summary(tr) + " ### " + trimStackTrace(L.stackTrace(tr))) },
            { msg: String, tr: Throwable ->
                Analytics.log(msg + " ### " + L.summary(tr) + " ### " + trimStackTrace(L.stackTrace(tr)))
            },
            4
        )

        FontRegistry.setErrorHandler(object : FontRegistry.ErrorHandler {
            override fun onError(e: Throwable) {
                L.log(Log.WARN, e)
            }
        })

        initPdfTools()
    }

    fun initFileLogger() {
        val logger = Logger.getLogger(Dorderio::class.java.name)

        // Writes to logFilePath, rotating between 2 files of at most 512 KiB (524,288 bytes) each,
        // and appends to existing files across launches.
        val handler: Handler = FileHandler(logFilePath, 512 * 1024, 2, true)
        handler.formatter = object : Formatter() {
            override fun format(record: LogRecord) =
                "${Date(record.millis)} ${record.level} ${formatMessage(record)}\n"
        }

        logger.addHandler(handler)
        // Records stay out of the parent console handlers. The logger is published as pushLogger.
        logger.useParentHandlers = false

        pushLogger = logger
    }

    fun initNotificationsSdk() {
        // Sets up Sentry with activity breadcrumbs off and diagnostic output limited to errors.
        // Each event id it sends is added to sentryEventIds, and the set is written back only when
        // the id is new.
        SentryAndroid.init(this) { options ->
            options.isEnableActivityLifecycleBreadcrumbs = false
            options.setDiagnosticLevel(SentryLevel.ERROR)
            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ ->
                event.eventId?.let { eventId ->
                    val ids = sentryEventIds

                    if (ids.add(eventId.toString())) {
                        sentryEventIds = ids
                    }
                }

                event
            }
        }

        Sentry.configureScope { scope ->
            scope.setTag("flavor", flavorName)
            scope.setTag("locale", appLocale.toString())
            scope.setTag("chrome_version", chromeVersion.toString())
        }

        // Marks Sentry as ready for the chrome-version callback in initHttpClients.
        isInitialized = true
    }

    /**
     * An empty qonversion_key resource skips setup with a warning. Setup uses analytics launch
     * mode against production, then calls syncHistoricalData. Errors are logged as warnings and do
     * not stop startup.
     */
    fun initQonversionSdk() {
        val qonversionKey = stringRes(R.string.qonversion_key)
        if (qonversionKey.isNotEmpty()) {
            try {
                val config = QonversionConfig.Builder(this, qonversionKey, QLaunchMode.Analytics)
                    .setEnvironment(QEnvironment.Production)
                    .build()
                Qonversion.initialize(config)
                Qonversion.shared.syncHistoricalData()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                L.log(Log.WARN, e)
            }
        } else {
            L.warn("App is not set up to use Qonversion")
        }
    }

    /**
     * Sets the JVM default locale, the base context's configuration and AppCompat's application
     * locales to appLocale at startup.
     */
    fun applyLocale() {
        val locale = appLocale

        Locale.setDefault(locale)

        baseContext?.resources?.configuration?.setLocale(locale)

        AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale))
    }

    /**
     * Routing is posted to the UI thread with the payload built by the data extension.
     */
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        result?.notification?.let {
            L.debug("notification tapped: ${it.toJSONObject()}")

            runOnUiThread {
                onNotificationOpened(this, it.data)
            }
        }
    }

    override fun remoteNotificationReceived(
        context: Context?,
        notificationReceivedEvent: OSNotificationReceivedEvent?
    ) {
        if (context != null && notificationReceivedEvent != null) {
            val notification = notificationReceivedEvent.notification

            if (notification != null) {
                L.debug("notification received: ${notification.toJSONObject()}")

                // Ids -1 and 0 are replaced by a random int, so handlers such as handlePdfAction
                // get a usable notification id.
                val id =
                    if (notification.androidNotificationId in -1..0) SecureRandom().nextInt()
                    else notification.androidNotificationId

                invokeAsync {
                    val handled = onNotificationReceived(context, notification.title, notification.body, notification.data, id)
                    // complete is called only after onNotificationReceived finishes. Completing
                    // with null stops OneSignal from displaying the push, so handled pushes stay
                    // silent. Unhandled ones are shown as received.
                    notificationReceivedEvent.complete(if (handled) null else notification)
                }
            }
        }
    }

    /**
     * Deletes a cached categories file and the shared image, video and PDF folders, then clears
     * the three providers. It runs on its own coroutine, so the startup job that calls it does not
     * wait.
     */
    fun cleanUpContentProviders() {
        invokeAsync {
            val filesDir = this@Dorderio.filesDir
            File(appDataDir, "business_categories.json").delete()

            File(filesDir, "shared_images").deleteRecursively()
            File(filesDir, "shared_videos").deleteRecursively()
            File(filesDir, "shared_pdfs").deleteRecursively()
            ImageProvider.clear()
            VideoProvider.clear()
            AudioProvider.clear()
        }
    }

    /**
     * Injected like the other repositories; onCreate copies it into expensesRepository.
     */
    @Inject
    lateinit var injectedExpensesRepository: ExpensesRepository
}
