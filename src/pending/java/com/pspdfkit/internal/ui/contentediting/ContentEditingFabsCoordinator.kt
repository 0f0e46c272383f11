/*
 * Wires the two create-text-block floating action buttons of a PdfFragment to content editing.
 * Construction sets click handlers, hooks a mode listener onto the document view's content editing
 * manager, and registers as a document listener so onDocumentLoaded can retry the hook if the view
 * did not exist yet. Mode and page changes then drive the buttons' visibility and alignment, and
 * dispose undoes both registrations.
 */
package com.pspdfkit.internal.ui.contentediting

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PSPDFKitViews
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener

internal class ContentEditingFabsCoordinator(
    private val fragment: PdfFragment,
    private val views: PSPDFKitViews,
    private val configuration: PdfConfiguration,
) : DocumentListener {

    /**
     * Non-null once hooked onto the content editing manager; it prevents a second registration and
     * is what dispose removes.
     */
    private var modeListener: OnContentEditingModeChangeListener? = null

    private val mainPageButton: FloatingActionButton?
        get() = views.getMainPageCreateTextBlockButton()

    private val secondPageButton: FloatingActionButton?
        get() = views.getSecondPageCreateTextBlockButton()

    /**
     * Parent of the second-page button, shown or hidden as a whole by setFabsVisible.
     */
    private val buttonContainer: View?
        get() = secondPageButton?.parent as? View

    private val documentView: DocumentView?
        get() = fragment.internal.viewCoordinator.getDocumentView()

    init {
        setUpFabs()
        attachModeListener()
        registerDocumentListener()
    }

    private fun setUpFabs() {
        // The main button targets the first visible page and the second button the last; with
        // visible pages [4, 5] they create text blocks on 4 and 5, with [4] both use 4.
        attachPageClickListener(mainPageButton) { it.first() }
        attachPageClickListener(secondPageButton) { it.last() }
    }

    private fun registerDocumentListener() {
        fragment.addDocumentListener(this)
    }

    private fun attachPageClickListener(
        button: FloatingActionButton?,
        choosePageIndex: (List<Int>) -> Int,
    ) {
        button?.setOnClickListener { onFabClicked(choosePageIndex, it) }
    }

    private fun onFabClicked(
        choosePageIndex: (List<Int>) -> Int,
        view: View,
    ) {
        // Nothing happens when the document view is missing, no page is visible, or the chosen
        // index is negative.
        val visibleIndices = documentView?.visiblePages
        if (!visibleIndices.isNullOrEmpty()) {
            val pageIndex = choosePageIndex(visibleIndices)
            if (pageIndex >= 0) {
                documentView?.contentEditingHandler?.createTextBlock(pageIndex)
            }
        }
    }

    private fun attachModeListener() {
        if (modeListener != null) {
            return
        }

        // The document view may not exist yet; onDocumentLoaded tries again.
        val documentView = documentView ?: return
        val listener: OnContentEditingModeChangeListener = object : OnContentEditingModeChangeListener {
            override fun onEnterContentEditingMode(controller: ContentEditingController) {
                // Whether the second button shows is settled before the container becomes visible.
                updateVisibilityForPages()
                views.getCreateTextBlockButtonsContainer()?.visibility = View.VISIBLE
            }

            override fun onExitContentEditingMode(controller: ContentEditingController) {
                views.getCreateTextBlockButtonsContainer()?.visibility = View.INVISIBLE
            }
        }

        documentView.contentEditingManager.addOnContentEditingModeChangeListener(listener)
        modeListener = listener
    }

    fun dispose() {
        // The mode listener is removed only when both the document view and the listener are still
        // available.
        fragment.removeDocumentListener(this)
        val pspdfkitView = documentView
        val currentContentEditingListener = modeListener
        if (pspdfkitView != null && currentContentEditingListener != null) {
            pspdfkitView.contentEditingManager?.removeOnContentEditingModeChangeListener(currentContentEditingListener)
        }
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        attachModeListener()
    }

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        // A non-negative sibling index means the page is shown beside another, so the second
        // button is needed.
        val pageHasSibling = fragment.getSiblingPageIndex(pageIndex) >= 0
        setFabsVisible(pageHasSibling)
    }

    private fun updateVisibilityForPages() {
        // For example, two visible pages give size 2 and show both buttons; one page hides the
        // second.
        documentView?.visiblePages?.let { setFabsVisible(it.size > 1) }
    }

    private fun setFabsVisible(visible: Boolean) {
        // Without a second button the layout is left untouched.
        secondPageButton ?: return

        buttonContainer?.visibility = if (visible) View.VISIBLE else View.GONE
        mainPageButton?.let { button ->
            (button.layoutParams as? FrameLayout.LayoutParams)?.let {
                // When there is one FAB only it is aligned to the end.
                val horizontalAlignment = if (visible) Gravity.START else Gravity.END
                it.gravity = horizontalAlignment
                // Reassigning the params makes the view lay out again with the new gravity.
                button.layoutParams = it
            }
        }
    }
}
