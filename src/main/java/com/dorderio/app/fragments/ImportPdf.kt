/*
 * Runs a pager screen for importing a PDF. It turns the import status saved under
 * "prefsKeyPdfImportStatus" into one of three layouts: progress alone, progress with a cancel
 * button, or an alert with one action button wired to a service or activity. onResume rebuilds the
 * view from the stored JSON. Import events arriving on the bus call setStatus with
 * fromNotification true, which lets some actions click themselves. Picking a file runs
 * checkStoragePermissionAndPick, then the 5002 permission result, then requestPdfFile, then a
 * picker tagged with hashCode(), then the matching cmdFileSelected event. startFilePickerOnResume
 * carries a pending pick over to the next onResume.
 */
package com.dorderio.app.fragments

import com.dorderio.app.activity.PdfImportActivity
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.SendPdfActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.PdfStatus
import com.dorderio.app.model.Project
import com.dorderio.app.model.removeFromCache
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppInfo
import com.dorderio.app.utilities.PdfImportRequest
import com.dorderio.app.utilities.buyCredits
import com.dorderio.app.utilities.checkNotificationPermission
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.convertAndOpenDocument
import com.dorderio.app.utilities.forgetPdfImport
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.isPdfApp
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.pdfTermsAcceptedByDefault
import com.dorderio.app.utilities.pdfTermsRequired
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.promptSignIn
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.startPdfImport
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.app.utilities.usesDrawerNavigation
import com.dorderio.core.base.clearBackStack
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getFlag
import com.dorderio.core.base.getStringResource
import com.dorderio.core.base.putFlag
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.util.addTooltip
import com.dorderio.core.util.args
import com.dorderio.core.util.canUpdateUi
import com.dorderio.core.util.ensurePermissions
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.isPermissionGroupDenied
import com.dorderio.core.util.launchService
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.putMimeType
import com.dorderio.core.util.putRequestCode
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import com.dorderio.core.util.toolbarActivity
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import intents.IntentBuilder

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Throughout this class, "first page" means currentPage == 1. That state decides whether the
 * bottom navigation, the FAB, the import menu item and the page indicator show.
 */
class ImportPdf : PagerScreenFragment() {
    companion object {
        /**
         * 10,000 ms: the wait before checking notification permission again while an import is
         * still in progress.
         */
        val NOTIFICATION_DELAY = TimeUnit.SECONDS.toMillis(10)
    }

    /**
     * Set in onCreateView for a fresh create flow, or after a permission grant that came while the
     * toolbar activity wasn't ready. onResume reads it once and resets it.
     */
    private var startFilePickerOnResume = false

    /**
     * Each of these views is looked up again on every access and is null while no view exists, so
     * every use goes through ?. and does nothing without a view.
     */
    private val flProgress: View? get() = view?.findViewById(R.id.flProgress)
    private val progressBar: ProgressBar? get() = view?.findViewById(R.id.progressBar)
    private val tvProgress: TextView? get() = view?.findViewById(R.id.tvProgress)
    private val tvStatus: TextView? get() = view?.findViewById(R.id.tvStatus)
    private val bAction: Button? get() = view?.findViewById(R.id.bAction)
    private val bCancel: View? get() = view?.findViewById(R.id.bCancel)
    private val rlTour: View? get() = view?.findViewById(R.id.rlTour)
    private val llAlert: View? get() = view?.findViewById(R.id.llAlert)
    private val ivAlert: ImageView? get() = view?.findViewById(R.id.ivAlert)
    private val pageIndicator: View? get() = view?.findViewById(R.id.pageIndicator)
    /**
     * Unlike the other view getters, this one uses requireView and throws without a view. It is
     * only read in onCreateView, where the view exists.
     */
    private val bottomNavigationGuideline: View get() = requireView().findViewById(R.id.bottomNavigationGuideline)

    // The pages come before the pager is set up: the PDF tour first.
    override fun setUpViews(savedInstanceState: Bundle?) {
        // Because of the isEmpty guard, a repeated setUpViews call with pages already present adds
        // no second tour or bubble game page.
        if (pages.isEmpty()) showTourIfNeeded()
        setHasOptionsMenu(true)
        super.setUpViews(savedInstanceState)
    }

    /**
     * A null status hides the progress frame and shows the tour. Otherwise status.action picks the
     * layout: null means progress with the tour, CANCEL adds the cancel button, and any other
     * action swaps the tour for the alert with bAction. fromNotification only decides whether
     * clickActionIfVisible fires.
     */
    fun setStatus(status: PdfStatus?, fromNotification: Boolean, request: PdfImportRequest?) {
        flProgress?.visibility = if (status != null) View.VISIBLE else View.GONE
        progressBar?.progress = status?.progress ?: 0
        progressBar?.isIndeterminate = status?.indeterminate == true
        // tvProgress gets only the first line of the text, while tvStatus gets all of it;
        // "Uploading\n3 of 10" shows "Uploading" in tvProgress.
        tvProgress?.text = status?.text?.substringBefore('\n')
        tvStatus?.text = status?.text
        // CANCEL is left out here because it uses bCancel, not bAction.
        bAction?.visibility =
            if (status?.action != null && status.action != FileAction.CANCEL) View.VISIBLE else View.GONE

        // Every in-progress status starts a permission check, and that check may schedule itself
        // again.
        if (status?.inProgress == true)
            checkForPdfNotifications()

        if (status?.action == null) {
            tvProgress?.visibility = View.VISIBLE
            bCancel?.visibility = View.GONE
            rlTour?.visibility = View.VISIBLE
            llAlert?.visibility = View.GONE
            if (isPdfApp) {
                // The bottom navigation is hidden only on the first page, but the FAB is hidden on
                // any page while progress is shown.
                if (isFirstPage())
                    Event("cmdHideBottomNavigation").send(0L)
                Event("cmdHideFab").send(0L)
            }
        } else if (status.action == FileAction.CANCEL) {
            tvProgress?.visibility = View.VISIBLE
            bCancel?.visibility = View.VISIBLE
            rlTour?.visibility = View.VISIBLE
            llAlert?.visibility = View.GONE
            if (isPdfApp) {
                if (isFirstPage())
                    Event("cmdHideBottomNavigation").send(0L)
                Event("cmdHideFab").send(0L)
            }
            // The listener is set again on each CANCEL status and replaces the one before.
            bCancel?.setOnClickListener {
                activity?.let { activity ->
                    // Only cancel when the import service is actually running
                    val name = PdfImportService::class.java.name
                    // The intent sent here carries the "NotificationService:Internal:CANCEL_ALL"
                    // flag. PdfImportService counts as running when its class name is in
                    // activeServices or is one of the values in servicesToKillByNotificationId;
                    // otherwise a tap does nothing.
                    if (NotificationService.activeServices.contains(name) ||
                        NotificationService.servicesToKillByNotificationId.values.any { it == name }
                    ) {
                        activity.launchService(
                            IntentBuilder.createIntent(
                                activity,
                                PdfImportService::class.java,
                                arrayOf<Pair<String, Any?>>(Pair("NotificationService:Internal:CANCEL_ALL", true))
                            )
                        )
                    }
                }
            }
        } else {
            importPdf.button.execute.set(bAction, status.action!!.name)
            tvProgress?.visibility = View.GONE
            bCancel?.visibility = View.GONE
            rlTour?.visibility = View.GONE
            // In this branch the PDF app shows the bottom navigation and the FAB on every page,
            // unlike the two branches above, which hide them.
            llAlert?.visibility = View.VISIBLE
            if (isPdfApp) {
                Event("cmdShowBottomNavigation").send(0L)
                Event("cmdShowFab", importPdf.button.`import`.key).send(0L)
            }

            // For each action, this when sets the button text and click handler and returns the
            // drawable for ivAlert. Actions not listed return 0.
            ivAlert?.setImageResource(when (status.action) {
                FileAction.CONTINUE -> {
                    bAction?.setText(R.string.action_continue)
                    bindActionButton(request, status) {
                        // The flag is keyed per URL and is written before the service is launched
                        // again with the same URL; a URL "x" sets
                        // "prefsKeyPdfReadyForSubmissionForUrl_x" to true.
                        prefs.putFlag("prefsKeyPdfReadyForSubmissionForUrl_" + status.url, true)
                        it.launchService(
                            IntentBuilder.createIntent(
                                it,
                                PdfImportService::class.java,
                                arrayOf<Pair<String, Any?>>(Pair("item", status.url))
                            ).setData(null)
                        )
                    }
                    R.drawable.pdf_megafone
                }
                // RETRY sends the same service intent as CONTINUE but writes no
                // ready-for-submission flag.
                FileAction.RETRY -> {
                    bAction?.setText(R.string.retry)
                    bindActionButton(request, status) {
                        it.launchService(
                            IntentBuilder.createIntent(
                                it,
                                PdfImportService::class.java,
                                arrayOf<Pair<String, Any?>>(Pair("item", status.url))
                            ).setData(null)
                        )
                    }
                    R.drawable.pdf_warning
                }
                FileAction.UPGRADE, FileAction.UPGRADE_PROCESSING -> {
                    bAction?.setText(
                        if (status.action == FileAction.UPGRADE_PROCESSING) R.string.upgrade_for_faster_processing
                        else R.string.upgrade
                    )
                    bindActionButton(request, status) {
                        it.showUpgrade("Import bigger PDF")
                    }
                    R.drawable.pdf_megafone
                }
                FileAction.BUY_CREDITS -> {
                    bAction?.setText(R.string.buy_credits)
                    bindActionButton(request, status) {
                        it.buyCredits(0, "Import PDF")
                    }
                    R.drawable.pdf_megafone
                }
                // The action's ordinal is passed as "index", so the password activity receives
                // which of the two password actions led there.
                FileAction.ENTER_PASSWORD, FileAction.REENTER_PASSWORD -> {
                    bAction?.setText(R.string.enter_password)
                    bindActionButton(request, status) { _ ->
                        startActivity(activity?.let {
                            IntentBuilder.createIntent(
                                it,
                                PdfPasswordActivity::class.java,
                                arrayOf<Pair<String, Any?>>(
                                    Pair("item", status.url),
                                    Pair("index", status.action!!.ordinal)
                                )
                            )
                        })
                    }
                    // onResume passes fromNotification false, so showing a stored status never
                    // opens the password screen by itself. Only a bus event can do that.
                    clickActionIfVisible(fromNotification)
                    R.drawable.pdf_megafone
                }
                // Both upload actions end the current import and start over by picking a file.
                FileAction.UPLOAD_OTHER, FileAction.UPLOAD_AGAIN -> {
                    bAction?.setText(
                        if (status.action == FileAction.UPLOAD_OTHER) R.string.upload_other_pdf else R.string.select
                    )
                    bindActionButton(request, status) {
                        val project = Project.fromUrl(status.url)
                        forgetPdfImport(status.url)
                        it.removeFromCache(project)

                        // With the key removed, onResume finds no status, and showTourIfNeeded
                        // later adds no bubble game page.
                        prefs.removeKey("prefsKeyPdfImportStatus")

                        // Resets the view to the empty layout before the picker opens. If the
                        // terms are not accepted, requestPdfFile shows the terms prompt instead.
                        setStatus(null, false, null)

                        requestPdfFile()
                    }
                    R.drawable.pdf_warning
                }
                FileAction.REPLACE_MISSING_FONTS -> {
                    bAction?.setText(R.string.replace_missing_fonts)
                    bindActionButton(request, status) { _ ->
                        startActivity(activity?.let {
                            IntentBuilder.createIntent(
                                it,
                                PdfImportActivity::class.java,
                                arrayOf<Pair<String, Any?>>(Pair("item", status.url))
                            )
                        })
                    }
                    clickActionIfVisible(fromNotification)
                    R.drawable.pdf_megafone
                }
                FileAction.CONTACT -> {
                    bAction?.text = formatString(R.string.contact_s, AppInfo.contactName())
                    // The lambda parameter named activity hides the fragment's property, so the
                    // SendPdfActivity branch below reads this.activity explicitly.
                    bindActionButton(request, status) { activity ->
                        val projectId = status.projectId
                        if (projectId != null) {
                            startActivity(this.activity?.let {
                                IntentBuilder.createIntent(
                                    it,
                                    SendPdfActivity::class.java,
                                    arrayOf<Pair<String, Any?>>(Pair("argProjectId", projectId))
                                )
                            })
                        } else {
                            // The first match on status.text picks the reason. Text containing
                            // "Adobe LiveCycle Forms Designer" gives "unsupported_xfa_pdf", text
                            // containing the busy-servers string gives "import_503", and anything
                            // else gives "android_error".
                            activity.contactSupport(attachLogs = true) {
                                it.put(
                                    "reason",
                                    when {
                                        status.text.contains("Adobe LiveCycle Forms Designer") -> "unsupported_xfa_pdf"
                                        status.text.contains(getStringResource(R.string.our_servers_are_very_busy)) -> "import_503"
                                        else -> "android_error"
                                    }
                                )
                            }
                        }
                    }
                    R.drawable.pdf_warning
                }
                FileAction.EDIT -> {
                    bAction?.setText(R.string.edit)

                    // Only a non-empty projectId opens the editor. Without one, EDIT goes to the
                    // PDF list: through a drawer item when drawer navigation is used, else by
                    // restarting MainActivity.
                    if (status.projectId?.isNotEmpty() == true) {
                        bindActionButton(request, status) { _ ->
                            Event("cmdDestroyEditor").send(0L)
                            startActivity(activity?.let {
                                IntentBuilder.createIntent(
                                    it,
                                    DesignEditorActivity::class.java,
                                    arrayOf<Pair<String, Any?>>(
                                        Pair("argProjectId", status.projectId),
                                        Pair("argProjectIsPdf", true)
                                    )
                                )
                            })

                            // After the editor starts, the parent fragment manager's back stack is
                            // cleared, but only if it holds entries.
                            if (parentFragmentManager.backStackEntryCount > 0) {
                                clearBackStack(parentFragmentManager, false)
                            }
                        }
                        clickActionIfVisible(fromNotification)
                    } else if (usesDrawerNavigation) {
                        bindActionButton(request, status) {
                            EventBus.getDefault().post(DrawerItem.PDFS)
                        }
                    } else {
                        bindActionButton(request, status) { activity ->
                            startActivity(IntentBuilder.createIntent(
                                activity,
                                MainActivity::class.java,
                                arrayOf<Pair<String, Any?>>(Pair("first_page", 1))
                            ).apply {
                                // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task and
                                // clears the current one, passing "first_page" = 1.
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        }
                    }
                    R.drawable.pdf_hands
                }
                // SPLIT_PDF and SHRINK_PDF both post DrawerItem.CONVERT, then start
                // PdfConvertService with the matching Action ordinal as "index" and the URL as
                // "item".
                FileAction.SPLIT_PDF -> {
                    bAction?.setText(R.string.split_pdf)
                    bindActionButton(request, status) {
                        EventBus.getDefault().post(
                            DrawerItem.CONVERT
                        )
                        it.launchService(
                            IntentBuilder.createIntent(
                                it,
                                PdfConvertService::class.java,
                                arrayOf<Pair<String, Any?>>(
                                    Pair("index", PdfConvertService.Action.SPLIT_PDF.ordinal),
                                    Pair("item", status.url)
                                )
                            ).setData(null)
                        )
                    }
                    R.drawable.pdf_warning
                }
                FileAction.SHRINK_PDF -> {
                    bAction?.setText(R.string.shrink_pdf_file_size)
                    bindActionButton(request, status) {
                        EventBus.getDefault().post(
                            DrawerItem.CONVERT
                        )
                        it.launchService(
                            IntentBuilder.createIntent(
                                it,
                                PdfConvertService::class.java,
                                arrayOf<Pair<String, Any?>>(
                                    Pair("index", PdfConvertService.Action.SHRINK_PDF.ordinal),
                                    Pair("item", status.url)
                                )
                            ).setData(null)
                        )
                    }
                    R.drawable.pdf_warning
                }
                else -> 0
            })
        }

        // In the PDF app, any status adds the bubble game page. The pageIndex check keeps it to
        // one copy, and refreshPages runs only when a page was added.
        if (status != null && isPdfApp) {
            pageIndicator?.visibility = if (!isFirstPage() && !isPdfApp) View.VISIBLE else View.GONE
            if (pageIndex(Screen.BUBBLE_GAME) < 0) {
                addPage(Screen.BUBBLE_GAME)
                refreshPages()
            }
        }
    }

    /**
     * Each call replaces bAction's listener. The action gets the fragment's activity at click time
     * and does not run if the fragment is detached.
     */
    private fun bindActionButton(request: PdfImportRequest?, status: PdfStatus, action: (Activity) -> Unit) {
        bAction?.setOnClickListener {
            activity?.let(action)
        }
    }

    /**
     * Clicks bAction only for bus-driven updates, and only when the toolbar activity reports it is
     * ready.
     */
    private fun clickActionIfVisible(fromNotification: Boolean) {
        if (fromNotification && toolbarActivity?.isReady() == true)
            bAction?.callOnClick()
    }

    /**
     * When the terms are required and not accepted (the default comes from
     * pdfTermsAcceptedByDefault), no picker opens. Instead the view is reset, the indicator
     * hidden, a toast shown and the terms checkbox highlighted.
     */
    fun requestPdfFile() {
        if (pdfTermsRequired && !prefs.getBoolean("prefsKeyAcceptedPdfTerms", pdfTermsAcceptedByDefault)) {
            setStatus(null, false, null)
            pageIndicator?.visibility = View.GONE
            toast(R.string.terms_must_be_accepted_to_proceed)
            Event("cmdHighlightPdfTermsCheckBox").send(0L)
        } else {
            Analytics.track("Request file for", mapOf(Pair("action", "edit_pdf")))

            // Without a toolbar activity, the tracking event is sent but no picker is shown.
            toolbarActivity?.let { activity ->
                val fragment = DialogScreen.FILE_PICKER.create()
                com.dorderio.core.util.CoreUtils.prepareFragment(fragment)
                fragment.putMimeType("application/pdf")
                // The request code is this instance's hashCode(), which onEventMainThread compares
                // against cmdFileSelected ids to claim the selection.
                fragment.putRequestCode(hashCode())
                // In the PDF app, EXTRA_MIME_TYPES lists the mime type of each ConvertToPdfService
                // format, so the picker accepts more than PDF.
                if (isPdfApp)
                    fragment.args.putStringArray(
                        Intent.EXTRA_MIME_TYPES,
                        ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray()
                    )
                activity.showDialog(fragment, false)
            }
        }
    }

    /**
     * Works only while the toolbar activity is ready. When permission is not granted, it reads the
     * stored status again after NOTIFICATION_DELAY and calls itself if the import is still in
     * progress. The loop stops once permission is granted, the status is missing, unreadable or
     * finished, or the activity is not ready.
     */
    fun checkForPdfNotifications() {
        if (toolbarActivity?.isReady() == true) {
            activity?.let {
                checkNotificationPermission(true, it) { granted ->
                    if (!granted) {
                        // Check again later while the import is still running
                        runDelayed(NOTIFICATION_DELAY) {
                            val status = try {
                                // A stored "{}" is treated the same as no status.
                                prefs.getString("prefsKeyPdfImportStatus", null)?.takeIf { json -> json != "{}" }
                                    ?.let { json -> fromJson(json, object : TypeToken<PdfStatus>() {}, "") }
                            } catch (t: Throwable) {
                                // A CancellationException is thrown again so cancellation is not
                                // logged as a parse failure. Any other error is logged and counts
                                // as no status.
                                if (t is CancellationException) throw t
                                logThrowable(Log.ERROR, t)
                                null
                            }
                            if (status?.inProgress == true)
                                checkForPdfNotifications()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The FAB is shown off the first page, except in the PDF app while the tour is still
        // visible.
        if (!isFirstPage() && !(isPdfApp && rlTour?.visibility == View.VISIBLE))
            Event("cmdShowFab", importPdf.button.`import`.key).send(0L)

        // With the terms required and not accepted, any stored status is ignored and the empty
        // layout is shown.
        val status = if (pdfTermsRequired && !prefs.getBoolean("prefsKeyAcceptedPdfTerms", pdfTermsAcceptedByDefault))
            null
        else
            try {
                prefs.getString("prefsKeyPdfImportStatus", null)?.takeIf { it != "{}" }
                    ?.let { fromJson(it, object : TypeToken<PdfStatus>() {}, "") }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                logThrowable(Log.ERROR, t)
                null
            }
        setStatus(status, false, null)

        // The flag is reset before acting on it, so the pending pick runs once. Without accepted
        // terms, requestPdfFile runs after 100 ms to show the terms prompt, and only if the UI can
        // still be updated. Otherwise the pick goes through the sign-in and permission checks.
        if (startFilePickerOnResume) {
            startFilePickerOnResume = false
            if (pdfTermsRequired && !prefs.getBoolean("prefsKeyAcceptedPdfTerms", pdfTermsAcceptedByDefault)) {
                runDelayed(100L) {
                    if (canUpdateUi)
                        requestPdfFile()
                }
            } else
                checkStoragePermissionAndPick()
        }

        activity?.setTitle(R.string.import_a_pdf)
    }

    fun usesFullScreen() = false

    override val screen = Screen.IMPORT_PDF

    val menuId: Int
        get() = R.menu.import_pdf

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(menuId, menu)
        // The import item shows only on the first page. onPageSelected invalidates the menu when
        // that state changes.
        menu.findItem(R.id.import_pdf).setVisible(isFirstPage())
    }

    override val layoutId: Int
        get() = R.layout.fragment_import_pdf

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        importPdf.button.executeCancel.set(bCancel)

        // Only a fresh creation (no saved state) with "argCreateFlow" true queues the picker, so
        // recreating the fragment does not open it again.
        startFilePickerOnResume = savedInstanceState == null && arguments?.getBoolean("argCreateFlow") == true

        pageIndicator?.visibility = View.GONE

        // Keep the indicator above the system navigation bar
        pageIndicator?.let {
            // The original margin is captured once, so each insets pass sets inset plus original
            // instead of adding up. A 16 px margin with a 48 px inset stays at 64 after every
            // pass.
            val initialMargin = (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            // Inside the lambda, layoutParams refers to the view passed as the second argument.
            setOnApplyWindowInsets({ insets ->
                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    insets.systemWindowInsetBottom + initialMargin
            }, it)
        }

        // Same scheme as above: the guideline's height becomes the bottom inset plus its height
        // read here.
        val initialGuidelineHeight = bottomNavigationGuideline.layoutParams.height

        setOnApplyWindowInsets({ insets ->
            layoutParams.height = insets.systemWindowInsetBottom + initialGuidelineHeight
            requestLayout()
        }, bottomNavigationGuideline)

        bCancel?.let { addTooltip(android.R.string.cancel, it) }
    }

    /**
     * The first-page state is compared before and after super. Leaving the first page shows the
     * bottom navigation, and the FAB unless the PDF app tour is visible. Arriving on it hides
     * both. Moving between two other pages changes neither.
     */
    override fun onPageSelected(position: Int) {
        val wasFirstPage = isFirstPage()
        super.onPageSelected(position)
        val firstPage = isFirstPage()

        if (wasFirstPage || firstPage)
            activity?.invalidateOptionsMenu()

        pageIndicator?.visibility = if (!firstPage && !isPdfApp) View.VISIBLE else View.GONE

        if (firstPage) {
            Event("cmdHideBottomNavigation").send(0L)
            Event("cmdHideFab").send(0L)
        } else if (wasFirstPage) {
            Event("cmdShowBottomNavigation").send(0L)
            if (isPdfApp && rlTour?.visibility == View.VISIBLE)
                return
            Event("cmdShowFab", importPdf.button.`import`.key).send(0L)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 5002 is the request code used by both ensurePermissions calls. After a grant, the picker
        // opens at once when the activity is ready, or else waits for the next onResume. An empty
        // grantResults array, which Android sends for an interrupted request, does nothing.
        if (requestCode == 5002) {
            if (isPermissionGroupDenied(grantResults)) {
                showToast(
                    formatString(
                        R.string.s_needs_access_to_your_external_storage_for_you_to_edit_a_pdf,
                        AppInfo.appName()
                    )
                )
            } else {
                if (grantResults.isNotEmpty() && toolbarActivity?.isReady() == true)
                    requestPdfFile()
                else if (grantResults.isNotEmpty())
                    startFilePickerOnResume = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.import_pdf) {
            checkStoragePermissionAndPick()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun checkStoragePermissionAndPick() {
        // When ensurePermissions returns true the picker opens right away. Otherwise the pick goes
        // on in onRequestPermissionsResult under 5002.
        if (!isSignedIn && !isPdfApp) {
            promptSignIn(3) // `requestPdfFile()` follows in `onActivityResult`
        } else if (ensurePermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                5002
            )
        ) {
            requestPdfFile()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1122 with RESULT_OK goes on. Here only the read permission is required,
        // unlike checkStoragePermissionAndPick, which also asks for write.
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK &&
            ensurePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 5002)
        )
            requestPdfFile()
    }

    /**
     * EventBus calls this on the main thread. Commands not listed are passed on to the toolbar
     * activity.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdFabPressed" -> checkStoragePermissionAndPick()
            "cmdEmailValidated" -> {
                if (event.id != 0)
                    // event.id is used as a view id inside this layout, and that view is clicked
                    // if it exists.
                    view?.findViewById<View>(event.id as? Int ?: 0)?.callOnClick()
            }
            "cmdFileSelected" -> {
                // Only selections carrying this instance's hashCode, the request code set in
                // requestPdfFile, are handled.
                if (event.id == hashCode()) {
                    val uri = event.data as Uri

                    // The PDF app converts and opens any chosen file and tracks its extension.
                    // Otherwise the URI starts a PDF import.
                    if (isPdfApp) {
                        convertAndOpenDocument(uri, "import_screen") { extension ->
                            Analytics.track(
                                "Open file", mapOf(
                                    Pair("via", "import_screen"),
                                    Pair("extension", extension)
                                )
                            )
                        }
                    } else {
                        toolbarActivity?.startPdfImport(uri)
                    }
                }
            }
            "cmdPdfImportProgress", "cmdPdfImportSuccess", "cmdPdfImportFail" -> {
                val status = event.item as PdfStatus?

                if (status == null && event.command == "cmdPdfImportFail" && event.flag != false)
                    toast(R.string.request_cancelled)

                setStatus(status, true, event.extra as? PdfImportRequest)
            }
            else -> toolbarActivity?.handleEvent(event)
        }
    }

    /**
     * The tour page is always added. The bubble game page is added as well in the PDF app when the
     * status key exists at all, even holding "{}".
     */
    fun showTourIfNeeded() {
        addPage(Screen.TOUR_PDF)

        if (prefs.contains("prefsKeyPdfImportStatus") && isPdfApp) {
            addPage(Screen.BUBBLE_GAME)
            pageIndicator?.visibility = if (isPdfApp) View.GONE else View.VISIBLE
        }
    }

    /**
     * currentPage == 1 counts as the first page.
     */
    fun isFirstPage(): Boolean = currentPage == 1
}
