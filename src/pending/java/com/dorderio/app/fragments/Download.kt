/*
 * Decides whether a project download can open at once or must wait for an unlock, and keeps a
 * waiting download alive across events, results and state saves. download builds the service
 * intent, then either opens it through scheduleDownload or parks it in scheduledIntent while a
 * limit or referral dialog is shown. A parked intent is released only when the id that comes back
 * matches its hash. onSaveInstanceState writes that hash into the extras so the intent rebuilt by
 * restoreScheduledIntent still matches.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Project
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.canUnlockWithFluer
import com.dorderio.app.utilities.isCustomizationEnabled
import com.dorderio.app.utilities.isFreeTrialAvailable
import com.dorderio.app.utilities.isSubscriptionActive
import com.dorderio.app.utilities.isTrialMode
import com.dorderio.app.utilities.launchWithLoading
import com.dorderio.app.utilities.launchWithScreen
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.showLimitDialog
import com.dorderio.app.utilities.showUpgradeDialog
import com.dorderio.core.base.formatString
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.openIntent
import com.dorderio.core.util.scheduleId
import com.dorderio.core.util.screenTitle
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.unlockFeature
import com.dorderio.core.util.withArguments

interface Download {
    /**
     * The download waiting for an unlock. Only the limit and referral branches of download set it.
     * scheduleDownload, a cancel event or a non-matching unlock result clear it.
     */
    var scheduledIntent: Intent?

    var project: Project
    val screen: ScreenFragment

    /**
     * With no attached activity this returns before the intent is built. Credit, locked and
     * incompatible cases open directly. Other cases go either through a company check or through
     * launchWithLoading, which picks a dialog.
     */
    fun download(
        format: Format,
        pages: IntArray,
        quality: String,
        transparent: Boolean = false,
        modifyDownload: ((Intent.() -> Unit))? = null
    ) {
        val proj = project.name
        val screenName = screen.screenTitle ?: "default"
        val extension = format.extension
        val pageList = pages.joinToString()
        logInfo("Download $proj from $screenName as $extension quality $quality transparent $transparent pages $pageList")

        val activity = (screen.activity ?: return)
        val intent = DownloadProjectService.createIntent(activity, project, format, quality, transparent, pages)
        // Extras added here stay on the intent that is opened or parked, and they also reach the
        // share_to_package check below.
        modifyDownload?.invoke(intent)

        screen.launchWithScreen {
            // For example, format.quality "hd", defaultQuality "sd" and quality "hd" give true,
            // while quality "sd" gives false.
            val isQualityChange = quality == format.quality &&
                    format.quality != format.defaultQuality

            val customizing = isCustomizationEnabled

            if (!customizing) {
                // A paid project counts as a credit case unless the download is only a quality
                // change.
                val involvesCredit = project.isPaid && !isQualityChange
                when {
                    involvesCredit || project.isLocked || !format.isCompatible(project.isImported, quality) -> scheduleDownload(intent)

                    else -> {
                        val logReason =
                            "Download${if (project.isImported) " imported" else ""}${if (isQualityChange) " quality" else ""} $format"

                        // Lazy, so the label is only formatted in the two branches that pass it
                        // on.
                        val feature by lazy {
                            formatString(
                                if (intent.hasExtra("share_to_package")) R.string.share_as_s else R.string.download_as_s,
                                if (format == Format.WEBM) "WebM" else format.name
                            )
                        }

                        screen.showProgress(R.string.loading)

                        // A false result shows the upgrade dialog. The other branches run in
                        // order, so compatibility is checked again before any trial or
                        // subscription dialog. Every UI call is guarded by canUpdateUi because the
                        // screen may be gone when this runs.
                        screen.activity.launchWithLoading {
                            if (!it) {
                                if (screen.canUpdateUi) screen.showUpgradeDialog()
                            } else if (!format.isCompatible(project.isImported, quality)) {
                                if (screen.canUpdateUi) scheduleDownload(intent)
                            } else if (!project.isPaid && (isFreeTrialAvailable || isTrialMode && isSubscriptionActive)) {
                                if (screen.canUpdateUi) {
                                    // The intent is parked before the dialog so that the hash sent
                                    // as scheduleHash can later be matched.
                                    scheduledIntent = intent
                                    screen.activity?.showLimitDialog(
                                        logReason,
                                        scheduleHash = intent.hashCode().toString(),
                                        unlockIdViaFluer = feature,
                                        invokeOnCancelClicked = screen
                                    )
                                }
                            } else if (!project.isPaid && !isTrialMode && isSubscriptionActive) {
                                if (screen.canUpdateUi) {
                                    scheduledIntent = intent

                                    val toolbarActivity = screen.toolbarActivity
                                    if (toolbarActivity != null) {
                                        val fragment = DialogScreen.REFERRAL.create()
                                        fragment.withArguments(Pair("argReason", logReason))
                                        // This is the same hash as the limit-dialog path, stored
                                        // here as a Long.
                                        fragment.scheduleId = intent.hashCode().toLong()
                                        fragment.unlockFeature = feature
                                        toolbarActivity.showFragment(fragment, true)
                                    }
                                }
                            } else {
                                // Nothing is parked on this path, so no later event can start this
                                // download.
                                if (screen.canUpdateUi) {
                                    screen.activity?.showLimitDialog(logReason)
                                }
                            }
                        }
                    }
                }
            } else  /* customizing */ {
                screen.showProgress(R.string.loading)
                // A null company shows the upgrade dialog. isCustomizationEnabled is then read
                // again, and the download opens only if it is now false.
                val (company, _) = Dorderio.repository.fetchCompany()

                if (company == null) {
                    if (screen.canUpdateUi)
                        screen.showUpgradeDialog()
                } else if (!isCustomizationEnabled) {
                    if (screen.canUpdateUi)
                        scheduleDownload(intent)
                } else if (screen.canUpdateUi) {
                    screen.activity?.showErrorToast("Download customization $format")
                }
            }
        }
    }

    fun restoreScheduledIntent(savedInstanceState: Bundle?) {
        // Only the extras survive, rebuilt onto a fresh intent for DownloadProjectService. The id
        // sent out before the save travels in those extras, so the fresh object still matches.
        scheduledIntent = savedInstanceState
            ?.getBundle(scheduledIntentExtrasKey)
            ?.let { extras ->
                screen.intentFor<DownloadProjectService>()
                    ?.putExtras(extras)
            }
    }

    /**
     * Called with the download intent before it is opened. By default [proceed] sets [Activity.RESULT_OK] and calls [Activity.finish].
     */
    fun Activity.onDownload(
        intent: Intent,
        proceed: Activity.() -> Unit = {
            setResult(Activity.RESULT_OK)
            finish()
        }
    ) {
    }

    /**
     * Other request codes, or a false canUnlockWithFluer, leave the pending intent untouched.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1122 && canUnlockWithFluer) {
            scheduledIntent?.let {
                // The unlock id sent out was the pending intent's hash, so only a result for that
                // same pending intent downloads; any other id drops the pending download.
                if (data?.getStringExtra("UNLOCK_ID_VIA_FLUER") == scheduleHash(it).toString())
                    scheduleDownload(it)
                else
                    scheduledIntent = null
            }
        }
    }

    /**
     * Unlike onActivityResult, a non-matching id keeps the pending intent here, so a later
     * matching event can still start it.
     */
    fun onEventMainThread(event: CommandEvent) {
        when (event.cmd) {
            "cmdShareLoveCancelled" -> {
                scheduledIntent = null
            }

            "cmdNotifySharedLove",
            "cmdUseCreditOnProject" -> {
                scheduledIntent?.let {
                    if (event.data == scheduleHash(it))
                        scheduleDownload(it)
                }
            }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        // The hash is written into the live intent first so the saved extras carry it. The rebuilt
        // intent's own hashCode would not match.
        scheduledIntent?.let { it.putExtra(scheduleHashKey, scheduleHash(it)) }
        // With nothing pending this stores a null bundle, and restore reads it back as null.
        outState.putBundle(scheduledIntentExtrasKey, scheduledIntent?.extras)
    }

    /**
     * Until a save has added the extra, this falls back to hashCode, which is the id the dialogs
     * were given.
     */
    private fun scheduleHash(intent: Intent): Int =
        intent.getIntExtra(scheduleHashKey, intent.hashCode())

    private fun scheduleDownload(intent: Intent) {
        // Cleared first so a repeated event or result cannot open the same intent twice.
        scheduledIntent = null

        screen.launchWithScreen {
            screen.activity?.let {
                // onDownload sees the intent before openIntent. Each call is skipped if the screen
                // has lost its activity.
                it.onDownload(intent)
            }

            screen.activity?.let {
                it.openIntent(intent)
            }
        }
    }

    companion object {
        const val scheduledIntentExtrasKey = "SCHEDULED_INTENT_EXTRAS"
        /**
         * The unlock id is kept under this key so it outlives the intent object.
         */
        const val scheduleHashKey = "SCHEDULED_INTENT_HASH"
    }
}
