package com.pspdfkit.internal.views.document

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import androidx.annotation.IntRange
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManager
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManagerProvider
import com.pspdfkit.internal.specialMode.handler.TextSelectionModeHandler
import com.pspdfkit.internal.utilities.threading.dispose
import com.pspdfkit.internal.views.page.handler.PageHandler.DragListener
import com.pspdfkit.internal.views.page.handler.PageHandler.DragStatus
import com.pspdfkit.listeners.OnPreparePopupToolbarListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Listens to selection-handle drags so the text selection toolbar stays hidden while a handle
 * moves and comes back when the drag ends.
 */
internal class TextSelectionPopupManager(private val fragment: PdfFragment, private val copyPasteManagerProvider: CopyPasteManagerProvider) :
    DragListener {

    private var pendingShowDisposable: Disposable? = null
    private var activePopupToolbar: PopupToolbar? = null
    private var popupToolbarListener: OnPreparePopupToolbarListener? = null

    /** Popup toolbar offering the paste action. */
    private val popupToolbar: PopupToolbar by lazy<PopupToolbar> { buildPopupToolbar() }

    /** Null if the text selection popup toolbar is disabled in the configuration. */
    private val textSelectionPopupToolbar: PdfTextSelectionPopupToolbar? by lazy {
        buildTextSelectionPopupToolbar()
    }

    /**
     * Gates showTextSelectionPopup; it is reset to NO_DRAG by any status other than a left or
     * right drag.
     */
    private var dragStatus = DragStatus.NO_DRAG

    private fun buildPopupToolbar(): PopupToolbar {
        val popupToolbar = newPopupToolbar()

        popupToolbar.menuItems = listOf(
            PopupToolbarMenuItem(
                R.id.pspdf__text_selection_toolbar_item_paste_annotation,
                R.string.pspdf__paste
            )
        )

        return popupToolbar
    }

    /**
     * Creates the [PopupToolbar] instance.
     *
     * @return A new popup toolbar for the current [PdfFragment].
     */
    fun newPopupToolbar(): PopupToolbar {
        return PopupToolbar(fragment)
    }

    private fun buildTextSelectionPopupToolbar(): PdfTextSelectionPopupToolbar? {
        return if (!fragment.configuration.isTextSelectionPopupToolbarEnabled) {
            null
        } else {
            PdfTextSelectionPopupToolbar(fragment)
        }
    }

    fun setOnPreparePopupToolbarListener(onPreparePopupToolbarListener: OnPreparePopupToolbarListener?) {
        popupToolbarListener = onPreparePopupToolbarListener
    }

    /**
     * Dismisses the popup toolbar if currently displayed.
     */
    fun dismissPopupToolbar() {
        // Cancel a pending delayed show first, or it could bring the toolbar back right after this
        // dismissal.
        pendingShowDisposable.dispose()
        activePopupToolbar?.let {
            it.dismiss()
            // Only the paste toolbar is forgotten; a dismissed text selection toolbar stays active
            // so showPopupToolbarDelayed can bring it back.
            if (it == popupToolbar) {
                activePopupToolbar = null
            }
        }
    }

    /**
     * Displays the current [activePopupToolbar] again after a short delay, cancelling any
     * pending display.
     */
    fun showPopupToolbarDelayed() {
        // Disposing first keeps at most one pending show, so repeated calls replace the earlier
        // request.
        pendingShowDisposable.dispose()
        pendingShowDisposable =
            Completable.timer(150, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.from { Handler(Looper.getMainLooper()).post(it) })
                .subscribe { this.showExistingPopupToolbar() }
    }

    /**
     * Shows the popup toolbar based on the text selection mode for the [.fragment].
     *
     * @param textSelectionSpecialModeHandler The [TextSelectionModeHandler] to control the popup.
     */
    fun showTextSelectionPopup(textSelectionSpecialModeHandler: TextSelectionModeHandler) {
        // Null when the configuration disables the toolbar; then this call does nothing.
        val toolbar = textSelectionPopupToolbar ?: return
        toolbar.bindController(textSelectionSpecialModeHandler)

        if (popupToolbarListener != null) {
            popupToolbarListener!!.onPrepareTextSelectionPopupToolbar(toolbar)
        }
        // Immediately dismiss the active popup if there is one.
        activePopupToolbar?.dismiss()
        // During a handle drag the toolbar is bound and prepared but not shown or made active;
        // onHandleDragStatusChanged shows it once the drag ends.
        if (dragStatus == DragStatus.NO_DRAG) {
            toolbar.showForSelectedText()
            activePopupToolbar = toolbar
        }
    }

    /**
     * Hides the active popup toolbar.
     */
    fun hidePopupToolbar() {
        activePopupToolbar?.dismiss()
        activePopupToolbar = null
    }

    /**
     * Shows a paste popup, allowing the user to paste an already copied annotation.
     *
     * @param pageIndex The page where this should be displayed.
     * @param x The x position in view coordinates.
     * @param y The y position in view coordinates.
     */
    fun showPastePopup(@IntRange(from = 0) pageIndex: Int, x: Float, y: Float) {
        val copyPasteManager = copyPasteManagerProvider.copyPasteManager
        // No popup is offered unless a manager exists, something can be pasted and copy/paste is
        // enabled.
        if (copyPasteManager == null || !copyPasteManager.canPaste() || !fragment.configuration.isCopyPasteEnabled) {
            return
        }

        // The listener is replaced on every call so a click pastes at the page and point of the
        // latest request.
        popupToolbar.setOnPopupToolbarItemClickedListener { toolbarMenuItem ->
            handlePasteItemClick(
                copyPasteManager, x, y, pageIndex, toolbarMenuItem
            )
        }
        showPopupToolbar(popupToolbar, pageIndex, x, y)
    }

    private fun handlePasteItemClick(
        copyPasteManager: CopyPasteManager, x: Float, y: Float, pageIndex: Int,
        popupToolbarMenuItem: PopupToolbarMenuItem
    ): Boolean {
        if (popupToolbarMenuItem.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation) {
            // Checked again because the clipboard can change between showing the popup and the
            // click.
            if (copyPasteManager.canPaste()) {
                copyPasteManager.paste(pageIndex, PointF(x, y)).subscribe()
            }
            popupToolbar.dismiss()
        }
        // Every item click counts as handled, even for ids other than paste.
        return true
    }

    /**
     * Displays the [popupToolbar], hiding the current [activePopupToolbar] if any.
     *
     * @param popupToolbar The popup toolbar you want to display
     * @param pageIndex The page where this should be displayed.
     * @param x The x position in view coordinates.
     * @param y The y position in view coordinates.
     */
    fun showPopupToolbar(popupToolbar: PopupToolbar, pageIndex: Int, x: Float, y: Float) {
        // Hiding first keeps at most one popup on screen and clears the previous active reference.
        hidePopupToolbar()
        popupToolbar.show(pageIndex, x, y)
        activePopupToolbar = popupToolbar
    }

    override fun onHandleDragStatusChanged(dragStatus: DragStatus) {
        val textSelectionPopupToolbar = textSelectionPopupToolbar
        if (textSelectionPopupToolbar == null) {
            return
        }

        // Any status other than a left or right drag is treated as the drag ending.
        this.dragStatus = when (dragStatus) {
            DragStatus.DRAGGING_LEFT, DragStatus.DRAGGING_RIGHT -> {
                textSelectionPopupToolbar.dismiss()
                dragStatus
            }
            else -> {
                textSelectionPopupToolbar.showForSelectedText()
                DragStatus.NO_DRAG
            }
        }
    }

    private fun showExistingPopupToolbar() {
        val activeToolbar = activePopupToolbar ?: return
        // The text selection toolbar is placed from the current selection; other toolbars reuse
        // their last position.
        if (activeToolbar is PdfTextSelectionPopupToolbar) {
            activeToolbar.showForSelectedText()
        } else {
            activeToolbar.showAgain()
        }
    }
}
