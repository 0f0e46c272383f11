/*
 * Shows the editor's help menu and carries out the chosen option: button help, a hardware
 * acceleration toggle, contact, rating or the PDF report. Options are trimmed from the end of the
 * list before the dialog is built, so non-pro users see one option fewer. The acceleration toggle
 * saves a preference and applies the matching layer type to the web view at once.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.webkit.WebView
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Logger
import com.dorderio.app.utilities.isPro
import com.dorderio.app.utilities.installApp
import com.dorderio.core.base.after
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getBooleanPref
import com.dorderio.core.base.getString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putBooleanPref
import com.dorderio.core.util.build
import com.dorderio.core.util.show
import com.dorderio.core.util.showToggleAlert
import com.dorderio.core.util.toast

class HelpAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        showHelp()
    }

    fun showHelp() {
        Logger.event("Editor: Help button pressed")

        // The click handler maps the index of the chosen entry to these positions, so reordering
        // this list breaks the when below. Pro users keep indices 0 to 4, and others keep 0 to 3.
        val options = listOf(
            R.string.show_me_what_the_buttons_do.getString(),
            R.string.help_slow_editor_or_glitches.getString(),
            R.string.contact_s.formatString(AppConfig.contactEmail()),
            R.string.rate_s.formatString(AppConfig.appName),
            R.string.report_pdf.getString(),
            R.string.what_can_i_change_q.getString()
        )

        // The last option is never offered, the PDF report only to pro users
        show(
            build(activity, null, options.dropLast(if (!isPro()) 2 else 1)) { which ->
                when (which) {
                    0 -> activity.showEditorHelp()
                    1 -> {
                        // The toggle starts from the saved preference and defaults to true when it
                        // is unset.
                        showToggleAlert(activity, R.string.editor_hardware_acceleration, R.string.help_slow_editor_or_glitches,
                            R.string.your_device_hardware_may_cause_issues_in_the_editor_etc,
                            getBooleanPref(prefs(null), R.string.prefsKeyHardwareAcceleration, true),
                            { alert ->
                                alert.positiveButton(android.R.string.ok) {  }
                                alert.negativeButton(R.string.contact_s.formatString(AppConfig.contactEmail())) {
                                    activity.showContactForm(category = "editor_performance")
                                }
                            }
                        ) { hardwareAcceleration ->
                            putBooleanPref(prefs(null), R.string.prefsKeyHardwareAcceleration, hardwareAcceleration)

                            // Applies the new setting straight away: a hardware layer when it is
                            // on, a software layer when it is off.
                            activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView).setLayerType(if (hardwareAcceleration) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null)

                            // Invalidates 100 ms later so the web view redraws after the layer
                            // type change.
                            after(100L) {
                                activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView).invalidate()
                            }
                        }
                    }
                    // Opens the contact form without a category, unlike the one opened from the
                    // acceleration alert.
                    2 -> activity.showContactForm()
                    3 -> {
                        // The app's store page, where the user rates it.
                        activity.installApp(activity.packageName)
                    }
                    // Index 4 only appears for pro users, and even then the dialog opens only for
                    // PDF projects. Every other case shows the highlight hint toast.
                    4 -> if (activity.project?.isPdf == true && isPro()) activity.showReportPdfDialog() else toast(activity, "Try selecting the items highlighted in yellow")
                    else -> toast(activity, "Try selecting the items highlighted in yellow")
                }
            }
        )
    }
}
