/*
 * Builds and shows a bottom sheet that lets the user choose between annotating and editing
 * everything in the coordinator's PDF, with extra wording for secured, just unlocked or
 * failed-to-unlock files. showEditingOptions fills the titles, works out the import limits (a file
 * size check and a page count against credits), preselects an option where needed, then wires the
 * option cards and the continue button. Tapping a card runs onEditOptionClicked, which calls
 * refreshOptionState on both cards so the continue label follows the selection. Tapping continue
 * runs onEditOptionTapped, which starts annotating, unlocks, imports or opens an upsell. The
 * sheet's views, the reacted flag and the underSizeLimit holder are shared by all these handlers
 * until the dismiss listener clears them.
 */
package com.dorderio.dynamic

import android.os.Build.VERSION.SDK_INT
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.eventParams
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.model.ApiResult
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.canUnlockPdfs
import com.dorderio.app.utilities.continueWithPdf
import com.dorderio.app.utilities.credits
import com.dorderio.app.utilities.hasUnlimitedPdfImports
import com.dorderio.app.utilities.importPdf
import com.dorderio.app.utilities.isSubscribed
import com.dorderio.app.utilities.limitsPdfImportsByCredits
import com.dorderio.app.utilities.registerUpgradeListener
import com.dorderio.app.utilities.showUpsell
import com.dorderio.app.utilities.skipsPdfUnlockUpsell
import com.dorderio.app.utilities.toStyledText
import com.dorderio.app.utilities.unregisterUpgradeListener
import com.dorderio.app.utilities.updateButtonStyle
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.usesCredits
import com.dorderio.core.base.dp
import com.dorderio.core.base.hasNavigationBar
import com.dorderio.core.base.resFormattedString
import com.dorderio.core.base.resString
import com.dorderio.core.base.setBoolean
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.inflateFragmentLayout
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.ioCoroutineContext
import com.dorderio.core.util.setIconStart
import com.dorderio.core.util.setTextRes
import com.dorderio.core.util.showSafely
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun showEditingOptions(
    coordinator: PspdfCoordinator,
    lockedAndCanBeUnlocked: Boolean,
    justUnlocked: Boolean,
    annotationsLocked: Boolean,
    unlockingFailed: Boolean,
    securityAction: SecurityAction?
) {
    // Set by every handler that acts on a choice; the dismiss listener logs a plain dismissal only
    // while it is still false.
    val reacted = Ref.BooleanRef()

    val pdfController = coordinator.pdfController
    // With no activity from either the controller or its fragment, the sheet is never built and
    // the function returns silently.
    val context = pdfController?.activity ?: pdfController?.fragment?.activity ?: return
    val dialog = DialogScreenFragment.createBottomSheetDialog(context)
    val dialogV = pdfController?.activity?.inflateLayout(R.layout.dialog_pdf_editing_options)
        ?: pdfController?.fragment?.inflateFragmentLayout(R.layout.dialog_pdf_editing_options) ?: return
    val bAnnotate = dialogV.findViewById<View>(R.id.bAnnotateAndSign)
    val bEditAll = dialogV.findViewById<View>(R.id.bEditEverything)
    // Although named as a description, this is the sheet's continue button; its label and style
    // are rewritten whenever the selection or limits change.
    val tvDesc = dialogV.findViewById<TextView>(R.id.bContinue)

    // Secured or just unlocked PDF: explain its state, and allow skipping to plain viewing
    if (lockedAndCanBeUnlocked || justUnlocked) {
        val tvTitle = dialogV.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = dialogV.findViewById<TextView>(R.id.tvMessage)

        // Only files whose annotations stay locked get the skip button, which just dismisses the
        // sheet to plain viewing.
        if (annotationsLocked) {
            val bSkip = dialogV.findViewById<TextView>(R.id.bSkip)
            bSkip.isVisible = true
            bSkip.setOnClickListener {
                selectViewAndSearch(reacted, dialog, it)
            }
        }

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val iconId: Int

        if (justUnlocked) {
            tvTitle.setText(R.string.pdf_unlocked)
            tvMessage.text = if (isSubscribed()) resFormattedString(
                R.string.as_part_of_your_subscription_s_has_automatically_unlocked_this_pdf_etc, AppConfig.appName()
            ) else resString(R.string.choose_what_you_prefer_to_do_in_the_document)
            iconId = R.drawable.ic_secure_24dp
        }
        else {
            // A failed unlock or an account that can unlock both use the unlock wording and icon;
            // otherwise the message is styled text pointing to help with encrypted files.
            if (unlockingFailed || canUnlockPdfs()) {
                tvTitle.setText(if (unlockingFailed) R.string.could_not_unlock_pdf else R.string.this_file_is_encrypted)
                tvMessage.setText(R.string.to_fill_sign_or_annotate_etc)
                iconId = R.drawable.ic_unlock_24dp
            } else {
                tvTitle.setText(R.string.this_file_is_encrypted)
                tvMessage.text = resString(R.string.but_we_can_help_you_edit_encrypted_files_etc).toStyledText()
                iconId = R.drawable.ic_secure_24dp
            }
        }

        tvTitle.setIconStart(iconId)
        tvMessage.isVisible = true
    }

    // Three states: null means the size was never checked, true means under the limit, false means
    // too large; refreshOptionState blocks Edit Everything only on false.
    val underSizeLimit = Ref.ObjectRef<Boolean?>()

    // Limits apply only without unlimited imports, and then either on plans without credits or on
    // credit plans that cap imports by credits; without credits canContinue stays false.
    if (!hasUnlimitedPdfImports() && (!usesCredits() || limitsPdfImportsByCredits())) {
        var canContinue = false

        if (usesCredits()) {
            // fetchPdfSize returns the limit itself when the data can't be read, so an unreadable
            // file passes this check as under the limit.
            val underLimit = withContext(ioCoroutineContext) {
                fetchPdfSize(coordinator)
            } <= ApiUrls.maxPdfImportSize()
            underSizeLimit.element = underLimit

            if (underLimit) {
                val repository = Dorderio.repository
                val creditsResult = repository.fetchCredits() as? ApiResult.Success<*>

                // Each credit covers ten pages: with 3 credits a 30-page project may continue and
                // a 31-page one may not. A failed credits fetch also leaves canContinue false.
                if (creditsResult != null && coordinator.project.pageCount() <= (creditsResult.value as Number).toInt() * 10
                    && bEditAll.isSelected) {
                    tvDesc.setTextRes(R.string.action_continue)
                    canContinue = true
                }
            }
        }

        // With Edit Everything already selected and no way to continue, the button turns into the
        // Pro Plus offer.
        if (!canContinue && bEditAll.isSelected) {
            tvDesc.setTextRes(R.string.get_pro_plus)
            tvDesc.updateButtonStyle()
        }
    }

    // For redaction the annotate card is relabelled as Redact and preselected.
    if (securityAction == SecurityAction.REDACT) {
        (bAnnotate.findViewById<View>(R.id.ivAnnotationMode) as? ImageView)?.apply {
            setImageResource(R.drawable.convert_redact)
        }
        (bAnnotate.findViewById<View>(R.id.tvAnnotationMode) as? TextView)?.apply {
            setText(R.string.redact_text)
        }
        (bAnnotate.findViewById<View>(R.id.tvAnnotationModeDetails) as? TextView)?.apply {
            setText(R.string.remove_sensitive_content_leave_no_trace)
        }
        bAnnotate.refreshOptionState(
            tvDesc,
            underSizeLimit,
            coordinator,
            lockedAndCanBeUnlocked,
            annotationsLocked,
            true
        )
    }
    else if (securityAction == null && lockedAndCanBeUnlocked && !unlockingFailed && !canUnlockPdfs() && !skipsPdfUnlockUpsell()) {
        bEditAll.refreshOptionState(
            tvDesc,
            underSizeLimit,
            coordinator,
            lockedAndCanBeUnlocked,
            annotationsLocked,
            true
        )
    }

    val unlockListener = EditingOptionsProUnlockListener(bAnnotate, bEditAll, tvDesc, underSizeLimit,
            coordinator, lockedAndCanBeUnlocked, annotationsLocked)

    // Select either Annotate or Edit All
    bAnnotate.setOnClickListener(PspdfOfferClickListener(bEditAll, tvDesc, underSizeLimit, coordinator, lockedAndCanBeUnlocked, annotationsLocked))
    bEditAll.setOnClickListener(PspdfOfferClickListener(bAnnotate, tvDesc, underSizeLimit, coordinator, lockedAndCanBeUnlocked, annotationsLocked))

    // Annotate & Sign | Edit Everything continue button(s)
    tvDesc.setOnClickListener {
        onEditOptionTapped(
            bAnnotate,
            reacted,
            annotationsLocked,
            coordinator,
            unlockingFailed,
            lockedAndCanBeUnlocked,
            unlockListener,
            bEditAll,
            dialog,
            it
        )
    }

    dialog.setContentView(dialogV)

    (dialogV.parent as View).let { it ->
        BottomSheetBehavior.from(it).let { bb ->
            bb.skipCollapsed = true
            // With skipCollapsed, this height lets the sheet open fully expanded rather than at a
            // partial peek.
            bb.peekHeight = 9001 // Gigantic
        }
    }

    val pdfCoroutineLauncherActivity = coordinator.pdfController?.activity ?: coordinator.pdfController?.fragment?.activity
    val hasNavView = pdfCoroutineLauncherActivity != null && pdfCoroutineLauncherActivity.hasNavigationBar()

    // Cleanup: drops the upgrade listener, restores the translucent navigation flag removed while
    // showing, and clears every listener so the views hold no handlers afterwards.
    dialog.setOnDismissListener {
        unregisterUpgradeListener(unlockListener)

        if (!reacted.element) Analytics.logEvent("Dismissed PDF edit options")

        if (SDK_INT >= 23 && hasNavView)
            (coordinator.pdfController?.activity ?: coordinator.pdfController?.fragment?.activity)
                ?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        bAnnotate.setOnClickListener(null)
        bEditAll.setOnClickListener(null)
        tvDesc.setOnClickListener(null)
        dialog.setOnDismissListener(null)
    }

    // On a non-null result the sheet is treated as shown: the seen flag is stored and the
    // translucent navigation flag is cleared until dismissal.
    if (dialog.showSafely() != null) {
        unregisterUpgradeListener(unlockListener)
        userPrefs().setBoolean("prefsKeySeenPdfEditingOptions", true)

        if (SDK_INT >= 23 && hasNavView)
            (coordinator.pdfController?.activity ?: coordinator.pdfController?.fragment?.activity)
                ?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
    else if (lockedAndCanBeUnlocked || securityAction == null) {
        if (!lockedAndCanBeUnlocked) {
            coordinator.activity?.continueWithPdf(coordinator.pdfController?.isActive == true, coordinator.project)

            Project.persist(coordinator.activity, coordinator.project)
        }
    } else {
        // The remaining case has a security action on a file that is not locked: after a 100 ms
        // delay the project is persisted and the action is run.
        delay(100L)
        Project.persist(coordinator.activity, coordinator.project)
        coordinator.performSecurityAction(securityAction)
    }
}

/**
 * Returns the byte length of the project's data, or the import limit when no data is read, which
 * counts as within the limit at the caller.
 */
private suspend fun fetchPdfSize(coordinator: PspdfCoordinator): Long =
        coordinator.project.readData()?.length?.toLong() ?: ApiUrls.maxPdfImportSize()

/**
 * Used by the skip button: only marks a reaction, logs it and dismisses, leaving the PDF in
 * viewing mode.
 */
private fun selectViewAndSearch(reacted: Ref.BooleanRef, dialog: BottomSheetDialog, it: View) = dialog.run {
    reacted.element = true
    Analytics.logEvent("Selected view and search")
    dismissSafely()
}

/**
 * Handles the continue button by the selected card; Annotate is checked first, and with neither
 * card selected the sheet simply dismisses.
 */
private fun onEditOptionTapped(
    bAnnotate: View,
    reacted: Ref.BooleanRef,
    annotationsLocked: Boolean,
    coordinator: PspdfCoordinator,
    unlockingFailed: Boolean,
    lockedAndCanBeUnlocked: Boolean,
    unlockListener: EditingOptionsProUnlockListener,
    bEditAll: View,
    dialog: BottomSheetDialog,
    it: View
) {
    if (bAnnotate.isSelected) {
        reacted.element = true
        Analytics.logEvent("Selected annotate and sign")

        // An annotation-locked file that can't be unlocked and isn't lockedAndCanBeUnlocked falls
        // through to dismissal with nothing started.
        if (!annotationsLocked) {
            coordinator.startAnnotating()
        } else if (unlockingFailed || canUnlockPdfs()) {
            coordinator.unlockPdf("annotate") { unlocked ->
                if (unlocked) coordinator.startAnnotating()
            }
        } else if (lockedAndCanBeUnlocked) {
            // Upsell paths register the listener and return before dismissal, so the sheet remains
            // for when the upsell closes.
            registerUpgradeListener(unlockListener)
            coordinator.activity.showUpsell("Unlock PDF to annotate")
            return
        }
    } else if (bEditAll.isSelected) {
        reacted.element = true
        Analytics.logEvent("Selected edit everything")
        val activity = coordinator.activity

        // Reads as unlimited OR (credits AND pages fit): 2 credits allow up to 20 pages, so a
        // 21-page project goes to the upsell.
        if (hasUnlimitedPdfImports() || usesCredits() && coordinator.project.pageCount() <= credits() * 10) {
            Analytics.logEventWithData("Tapped PDF action", eventParams("option", "viewer_edit_everything"))

            if (activity != null)
                activity.importPdf(coordinator.project, "viewer_screen", justEdited = true)
        } else {
            if (usesCredits()) {
                Analytics.logEvent("Insufficient credits for PDF import")
            }

            registerUpgradeListener(unlockListener)
            activity.showUpsell("Edit Everything")
            return
        }
    }

    dialog.dismissSafely()
}


/**
 * Deselects the other card first, then selects the tapped one; both calls write the button label,
 * so the selected card's label wins by being written last.
 */
private fun onEditOptionClicked(
    bAnnotate: View,
    tvDesc: TextView,
    underSizeLimit: Ref.ObjectRef<Boolean?>,
    coordinator: PspdfCoordinator,
    lockedAndCanBeUnlocked: Boolean,
    annotationsLocked: Boolean,
    it: View
) {
    bAnnotate.refreshOptionState(
        tvDesc = tvDesc,
        underSizeLimit = underSizeLimit,
        coordinator = coordinator,
        secured = lockedAndCanBeUnlocked,
        skippable = annotationsLocked,
        selected = false
    )

    it.refreshOptionState(
        tvDesc = tvDesc,
        underSizeLimit = underSizeLimit,
        coordinator = coordinator,
        secured = lockedAndCanBeUnlocked,
        skippable = annotationsLocked,
        selected = true
    )
}

/**
 * Sets this card's selection and elevation, then picks the continue label from the card id; the
 * button is enabled on selection but never disabled here.
 */
internal fun View.refreshOptionState(
    tvDesc: TextView,
    underSizeLimit: Ref.ObjectRef<Boolean?>,
    coordinator: PspdfCoordinator,
    secured: Boolean,
    skippable: Boolean,
    selected: Boolean
) {
    isSelected = selected
    animate().translationZ(if (isSelected) 16f.dp else 0f)

    if (selected) {
        tvDesc.isEnabled = true
    }

    tvDesc.setTextRes(
        when (id) {
            // Edit Everything continues with unlimited imports, or on credits when the size isn't
            // known to be too large and either imports aren't capped by credits or the pages fit
            // ten per credit.
            R.id.bEditEverything ->
                if (hasUnlimitedPdfImports() || usesCredits() && underSizeLimit.element != false
                    && (!limitsPdfImportsByCredits() || coordinator.project.pageCount() <= credits() * 10))
                    R.string.action_continue
                else
                    R.string.get_pro_plus

            else ->
                if (secured && canUnlockPdfs())
                    R.string.unlock_pdf
                else if (!secured || !skippable)
                    R.string.action_continue
                else
                    R.string.get_pro_plus
        }
    )

    tvDesc.updateButtonStyle()
}

/** The taps on the sheet's options, as [PspdfOfferClickListener] hands them on: the tapped one is selected. */
object EditOptionActions {
    /**
     * The star-projected holder is cast back to Boolean?; isEditable and isShared are passed on by
     * position as lockedAndCanBeUnlocked and annotationsLocked.
     */
    @Suppress("UNCHECKED_CAST")
    fun onEditOptionTapped(
        anchorView: View,
        label: TextView,
        editingRef: Ref.ObjectRef<*>,
        coordinator: PspdfCoordinator,
        isEditable: Boolean,
        isShared: Boolean,
        view: View
    ) = onEditOptionClicked(anchorView, label, editingRef as Ref.ObjectRef<Boolean?>, coordinator, isEditable, isShared, view)
}
