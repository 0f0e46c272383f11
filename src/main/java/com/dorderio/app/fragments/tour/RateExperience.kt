/*
 * Collects a 1-based satisfaction rating from a seek bar and chooses what to do with it once the
 * user lets go of the thumb. While dragging, only the label changes. On release the rating is
 * tracked and a rated flag is stored, then one of three outcomes follows. Low scores ask for
 * feedback and fall through to an offer to send the file to a developer. Middle scores just thank
 * the user and close, and top scores ask for a review and open the store the first time. The
 * fragment is closed either directly or through a dialog's dismiss listener.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.openStore
import com.dorderio.app.utilities.requestReview
import com.dorderio.app.utilities.submitSupport
import com.dorderio.app.utilities.supportEmail
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.base.Prefs
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.alertWithButton
import com.dorderio.core.util.dismissDialog
import com.dorderio.core.util.iToastRes
import kotlinx.android.synthetic.main.dialog_rate_experience.*

class RateExperience : DialogScreenFragment(), SeekBar.OnSeekBarChangeListener {

    override val title = "Rate Experience"


    override val layoutId: Int
        get() = R.layout.dialog_rate_experience

    override fun setupViews(savedInstanceState: Bundle?) {
        bClose.setOnClickListener { dismiss() }

        sbRating.setOnSeekBarChangeListener(this)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress is zero-based, so the label is built for progress + 1, the same value used on
        // release; progress 0 shows the label for 1.
        tvRating?.text = ColorHelper.ratingLabel(progress + 1)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Not used
    }

    // Runs once per release rather than per step, so analytics and the stored flags record only
    // the final choice.
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The thresholds below use this value: progress 3 gives 4 (feedback path), progress 7
        // gives 8 (thank-you path), and progress 8 gives 9 (store path unless it was already
        // shown).
        val rating = seekBar.progress + 1

        Analytics.track("experience_rating", mapOf("item" to "pdf", "app" to "studio", "rating" to rating.toString()))

        Prefs.putBoolean(usagePrefs, "prefsKeyProjectWasRated_${CoreUtils.projectWasRated(this)}", true)

        if (rating < 5) {
            // Only the send button clears this, so the dismiss listener can tell a send apart from
            // every other way the alert is closed.
            var skipped = true

            val d = alertCompat(R.string.please_explain_what_we_can_do_to_improve_your_experience, R.string.thank_you_for_giving_us_feedback) {
                positiveButton(R.string.send_feedback) {
                    skipped = false

                    // The activity is read before dismiss() and used afterwards, so the support
                    // submission does not depend on the fragment still being attached.
                    val a = activity

                    dismiss()

                    // Without a host activity the support form cannot open, so the developer-check
                    // offer is shown instead.
                    if (a != null)
                        a.submitSupport(Support.UNHAPPY, true) {
                            it.put("reason", "bad_pdf").put("project_id", CoreUtils.projectWasRated(this@RateExperience))
                                .put("rating", rating)
                        }
                    else
                        showDeveloperCheckDialog(rating)
                }

                // An empty handler leaves skipped true, which the dismiss listener acts on.
                negativeButton(R.string.skip) {

                }
            }.alertWithButton(feedback.button.contact.key)

            // Skipping the feedback leads to the offer of checking the file instead
            if (d != null)
                d.setOnDismissListener { if (skipped) showDeveloperCheckDialog(rating) }
            else
                showDeveloperCheckDialog(rating)
        } else if (rating < 9 || Prefs.getBoolean(usagePrefs, "prefsKeyDoNotShowRating")) {
            // Reached for ratings 5 to 8, or for 9 and above once the store prompt has been shown
            // before.
            activity.iToastRes(R.string.thank_you_for_giving_us_feedback)

            dismiss()
        } else {
            // Set before prompting so later high ratings take the thank-you branch instead of
            // reopening the store.
            Prefs.putBoolean(usagePrefs, "prefsKeyDoNotShowRating", true)

            requestReview()

            activity.iToastRes(R.string.great_let_other_people_know_of_your_opinion)
            activity?.openStore()

            dismiss()
        }
    }

    // Its dismiss listener also dismisses this fragment, so closing the offer in any way ends the
    // rating screen too.
    fun showDeveloperCheckDialog(rating: Int) {
        alertCompat(R.string.can_one_of_our_developers_check_your_file_to_investigate_this_further_q, null) {
            // The builder handlers are empty so the buttons exist; the positive one gets its real
            // click action on the returned dialog.
            positiveButton(R.string.send_pdf) {
            }

            negativeButton(android.R.string.cancel) {
            }
        }.alertWithButton(feedback.button.contact.key)?.run {
            // The positive button keeps the dialog open until the e-mail was sent
            getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // The subject joins the projectWasRated value with the rating, and the completion
                // callback dismisses the dialog, which then closes the fragment through the
                // listener below.
                CoreUtils.toolbarActivity(this@RateExperience)?.supportEmail(CoreUtils.projectWasRated(this@RateExperience) + " rated " + rating, attachments = arrayOf("bad PDF")) {
                    dismissDialog(this)
                }
            }
            setOnDismissListener { this@RateExperience.dismiss() }
        }
    }

}
