/*
 * Shows a stamp picker dialog whose stamp list and custom stamp come from a StampPickerViewModel
 * scoped to the host activity. onCreateDialog gets the view model and starts collecting its flows,
 * setupDialog builds the StampPickerView with callbacks, and onStart sizes the window against the
 * display. Picks are forwarded to a listener held in a plain field, which is not saved, so after
 * recreation it stays null until the companion's show or attach sets it on the instance found by
 * tag.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.utilities.ViewUtils
import kotlinx.coroutines.launch

/**
 * A dialog that lets you pick a stamp.
 */
internal class StampPickerDialog : AppCompatDialogFragment() {

    /**
     * Assigned only in onCreateDialog; reading selectedPosition or anchorPoint before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: StampPickerViewModel
    private var listener: StampPickerListener? = null

    private var stampPickerView: StampPickerView? = null
    private var items: List<StampPickerItem> = emptyList()

    /**
     * Read from the view model's current state on each access, not cached here.
     */
    val selectedPosition: Int get() = viewModel.state.value.selectedPosition
    val anchorPoint: PointF? get() = viewModel.state.value.anchorPoint

    fun dismissContentView() = stampPickerView?.dismissContent()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val factory = StampPickerViewModel.factory()
        // Scoping to the activity lets the state outlive this fragment instance across recreation.
        viewModel = ViewModelProvider(activity, factory)[StampPickerViewModel::class.java]
        // Collection runs only while STARTED, and setupDialog creates the view before then, so
        // updates reach the view.
        observeViewModel()

        // Must precede super.onCreateDialog so the dialog is built with this theme.
        setStyle(STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // The dialog size is set explicitly once the dialog has been started.
        dialog?.let { dialog ->
            dialog.window?.let { dialogWindow ->
                val a = StampPickerView.obtainStyle(requireContext())
                var maxHeight = a.getDimensionPixelSize(
                    R.styleable.pspdf__StampPicker_pspdf__maxHeight,
                    ViewUtils.dpToPx(requireContext(), 560)
                )
                val maxWidth = a.getDimensionPixelSize(
                    R.styleable.pspdf__StampPicker_pspdf__maxWidth,
                    ViewUtils.dpToPx(requireContext(), 480)
                )
                a.recycle()

                val displayWidth = resources.displayMetrics.widthPixels
                val displayHeight = resources.displayMetrics.heightPixels
                // Example: a 480dp max width at density 2 is 960px; a 1080px-wide display is not
                // small, so the width is 960px.
                val isSmallScreen = displayWidth < maxWidth
                val isSmallHeight = displayHeight < maxHeight

                // Ensure that we don't get bigger than the current display.
                val width = if (isSmallScreen) ViewGroup.LayoutParams.MATCH_PARENT else maxWidth
                // Height falls back to MATCH_PARENT on a narrow display, or on a display shorter
                // than the max height, e.g. 800px against 1120px.
                val height = if (isSmallScreen || isSmallHeight) ViewGroup.LayoutParams.MATCH_PARENT else maxHeight
                dialogWindow.setLayout(width, height)
                dialogWindow.setGravity(Gravity.CENTER)
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)

                // Make full screen on small devices
                stampPickerView?.setFullscreen(isSmallScreen)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val context = requireContext()
        // Initial mode comes from view model state; onStart later overrides it with setFullscreen.
        val isFullscreen = viewModel.state.value.isFullscreen

        val callbacks = object : StampPickerView.Callbacks {
            override fun onStampSelected(stampType: StampPickerItem, openCustomStampCreator: Boolean) {
                // Stored in the view model before the listener runs, so it survives even when no
                // listener is set.
                viewModel.setOpenCustomStampCreator(openCustomStampCreator)
                listener?.onStampPicked(stampType, openCustomStampCreator)
            }

            override fun onClose() {
                stampPickerView?.let {
                    // Closing first steps back within the picker and dismisses only when no back
                    // step remains.
                    if (it.canGoBack()) {
                        it.goBack()
                    } else {
                        dismiss()
                    }
                }
            }
        }

        stampPickerView = StampPickerView(context, isFullscreen, callbacks)
        dialog.setContentView(stampPickerView!!)
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Every state emission replaces the view's items in full.
                    viewModel.state.collect {
                        items = it.items
                        stampPickerView?.setItems(it.items)
                    }
                }
                launch {
                    viewModel.customStamp.collect { customStampAnnotation ->
                        customStampAnnotation?.let {
                            stampPickerView?.setCustomStampAnnotation(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reaches the view only through the customStamp flow, so it shows once the dialog is started.
     */
    fun addCustomStamp(customStampAnnotation: StampPickerItem?) {
        viewModel.addCustomStamp(customStampAnnotation)
    }

    /**
     * A listener that gets notified when the user selects a stamp from stamp picker.
     */
    interface StampPickerListener {
        fun onStampPicked(stampType: StampPickerItem, openCustomStampCreator: Boolean)
    }

    companion object {

        private const val FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG"

        @JvmStatic
        fun find(manager: FragmentManager) = manager.findFragmentByTag(FRAGMENT_TAG) as StampPickerDialog?

        /**
         * Returns a previously shown StampPickerDialog in a fragment manager with an updated listener,
         * or null if no previous StampPickerDialog exists.
         */
        @JvmStatic
        fun attach(manager: FragmentManager, listener: StampPickerListener): StampPickerDialog? {
            // Returns null without creating anything when no dialog with the tag exists.
            return find(manager)?.apply {
                this.listener = listener
            }
        }

        /**
         * Creates a [StampPickerDialog] and shows it.
         *
         * @param manager The fragment manager for the fragment transaction.
         * @param listener The listener that is called when the user picks a stamp.
         */
        @JvmStatic
        fun show(manager: FragmentManager, listener: StampPickerListener) = getOrCreate(manager).apply {
            this.listener = listener
            // Skips show for an instance already added, so a second call only swaps the listener.
            if (!this.isAdded) {
                this.show(manager, FRAGMENT_TAG)
            }
        }

        private fun getOrCreate(manager: FragmentManager): StampPickerDialog {
            return find(manager) ?: StampPickerDialog().apply {
                // Starts with an empty arguments bundle; the shown code stores nothing in it.
                this.arguments = Bundle()
            }
        }
    }
}
