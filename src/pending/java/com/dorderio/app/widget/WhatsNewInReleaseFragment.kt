/*
 * Shows a bottom sheet that hosts the business-card intro screen as a child fragment. It tracks
 * which card colour the user picks and, on "try now", opens account setup with that colour. Colour
 * picks reach it through onEventMainThread, which stores them in selectedColor for onTryNowClick
 * to read. The intro child and the opening analytics event are only created on a fresh start, not
 * when restoring from saved state.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.ScreenTracker
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.toHexColor
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.IntentFactory
import com.dorderio.core.util.bottomSheetBehavior
import com.dorderio.core.util.logException
import com.dorderio.core.util.withArgs
import com.solrelix.dorderio.R
import java.util.concurrent.CancellationException

class WhatsNewInReleaseFragment : DialogScreenFragment() {

    override val name = "Whats New In Release"

    override val type = Type.SHEET

    override val layoutId: Int get() = R.layout.dialog_whats_new_in_release

    /**
     * Stays null until a cmdColorSelected event arrives, and then means the default colour is
     * used.
     */
    private var selectedColor: Int? = null

    override fun onCreateView(savedInstanceState: Bundle?) {
        view?.let { rootView ->
            rootView.bottomSheetBehavior()?.let {
                // The sheet expands straight to full height and skips the collapsed state when
                // dragged down.
                it.skipCollapsed = true
            }
        }

        // On restore, the fragment manager brings the child back itself, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            try {
                childFragmentManager.beginTransaction().add(R.id.childContainer, Screen.BUSINESS_CARD_INTRO.create().apply {
                    withArgs("argDigitalCardFlow" to true)
                }).commit()
            } catch (e: Throwable) {
                // Cancellation is rethrown. Any other failure is logged and the sheet closes,
                // since it would otherwise be empty.
                if (e is CancellationException) throw e
                logException(6, e)
                dismiss()
            }
        }

        requireView().findViewById<View>(R.id.bClose).setOnClickListener(::onCloseClick)
        requireView().findViewById<View>(R.id.bTryNow).setOnClickListener(::onTryNowClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            Analytics.track(
                "Create digital card",
                mapOf("from" to "whats_new")
            )
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdColorSelected" -> {
                selectedColor = event.number
            }
        }
    }

    private fun onCloseClick(v: View) {

        dismiss()
    }

    private fun onTryNowClick(v: View) {
        Analytics.track(
            "card_color",
            mapOf(
                "value" to (selectedColor?.toHexColor() ?: "default_${ScreenTracker.themeColor ?: primaryColor()}"),
                "reason" to "Digital card from whats new"
            )
        )
        // With no attached activity, nothing is launched, but the sheet is still dismissed.
        activity?.let {
            startActivity(
                IntentFactory.intentFor(
                    it,
                    AccountSetupActivity::class.java,
                    "argDigitalCardFlow" to true,
                    "argReason" to "Digital card from whats new",
                    "argSelectedColor" to (selectedColor ?: ScreenTracker.themeColor ?: primaryColor())
                )
            )
        }
        dismiss()
    }

    private fun onDismissClick(v: View) {
        dismiss()
    }
}
