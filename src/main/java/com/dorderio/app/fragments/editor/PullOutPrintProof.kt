/*
 * Runs the print-flow step that fetches a PDF proof, shows it as in progress, failed or ready, and
 * lets the user continue only after reviewing it and ticking two boxes. The state lives in success
 * (null for in progress, false for failed, true for ready), status, urlString, item and reviewed,
 * and is saved and restored through the bundle. onCreateView wires the controls and starts
 * checkProof, which sends cmdCheckProof. Results come back as events in onEventMainThread, which
 * set the state and call updateUi. updateUi rebuilds every view from that state and reports the
 * content height to the host with cmdSetPullOutPickerHeight.
 */
package com.dorderio.app.fragments.editor

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.model.DownloadStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.network.webUrl
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.alwaysProcessProofs
import com.dorderio.app.utilities.canProcessProofs
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.isProcessingDisabled
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.formatStringOf
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.runningActivities
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.LinkHandler
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.ensurePermissions
import com.dorderio.core.util.getObject
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.isValidUrl
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.openFile
import com.dorderio.core.util.putObject
import com.dorderio.core.util.tintImage
import com.dorderio.core.util.toHtml
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastResource
import com.google.android.material.snackbar.Snackbar
import com.dorderio.core.util.startActivity

class PullOutPrintProof : ScreenFragment() {

  companion object {
    const val NONE = 0
  }

  override val screen = Screen.PULL_OUT_PRINT_PROOF

  /**
   * Read from arguments, or an empty PrintOrder when none are given; its type filters download
   * events and its proof availability decides processing.
   */
  lateinit var order: PrintOrder
  /**
   * Sent as the extra of cmdCheckProof.
   */
  var mirrorEdges = false
  /**
   * Gates Continue; it is set once a viewer was seen opening over this screen, or when the screen
   * stops after a successful download.
   */
  var reviewed = false
  var success: Boolean? = null
  /**
   * Taken from the download events; it goes out with cmdCheckProof and with the final success
   * event.
   */
  var urlString: String? = null
  /**
   * Downloaded item handed to openFile together with urlString; it is also a condition for setting
   * reviewed.
   */
  var item: String? = null
  /**
   * Latest progress or failure status; a failure event without one closes the screen.
   */
  var status: DownloadStatus? = null

  /**
   * Keyed by view id, so a repeated pulse on the same button cancels the running one.
   */
  val animators = SparseArray<Animator>()

  override fun layoutId() = R.layout.fragment_pull_out_print_proof

  // The layout's views, looked up in the screen's view
  private val tvStep: TextView get() = requireView().findViewById(R.id.tvStep)
  private val tvTerms: TextView get() = requireView().findViewById(R.id.tvTerms)
  private val tvSatisfied: TextView get() = requireView().findViewById(R.id.tvSatisfied)
  private val tvMessage: TextView get() = requireView().findViewById(R.id.tvMessage)
  private val llSatisfied: View get() = requireView().findViewById(R.id.llSatisfied)
  private val llTerms: View get() = requireView().findViewById(R.id.llTerms)
  private val rlTerms: View get() = requireView().findViewById(R.id.rlTerms)
  private val rlStatus: View get() = requireView().findViewById(R.id.rlStatus)
  private val cbSatisfied: CheckBox get() = requireView().findViewById(R.id.cbSatisfied)
  private val cbTerms: CheckBox get() = requireView().findViewById(R.id.cbTerms)
  private val bAction: Button get() = requireView().findViewById(R.id.bAction)
  private val bContinue: Button get() = requireView().findViewById(R.id.bContinue)
  private val ivIcon: ImageView get() = requireView().findViewById(R.id.ivIcon)
  private val progressLoading: View get() = requireView().findViewById(R.id.progressLoading)
  /**
   * Uses view? rather than requireView, so delayed callbacks get null instead of an exception once
   * the view is gone.
   */
  private val rlContent: View? get() = view?.findViewById(R.id.rlContent)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    order = arguments?.let { it.getObject("argPrintOrder", OrderTypeToken()) } ?: PrintOrder()
    mirrorEdges = arguments?.getBoolean("argPrintMirrorEdges") ?: false

    // SUCCESS is only read when the key exists, so a saved in-progress state comes back as null.
    reviewed = savedInstanceState?.getBoolean("REVIEWED") ?: false
    savedInstanceState?.takeIf { it.containsKey("SUCCESS") }?.let { success = it.getBoolean("SUCCESS") }
    urlString = savedInstanceState?.getString("argUrlString")
    item = savedInstanceState?.getString("item")
    status = savedInstanceState?.getObject("STATUS", StatusTypeToken())
  }

  override fun onCreateView(savedInstanceState: Bundle?) {
    // Falls back to step 3 of 3 when the arguments are missing.
    tvStep.text = formatStringOf(R.string.step_d1_of_d2, arguments?.getInt("argPrintStepCurrent", 3) ?: 3, arguments?.getInt("argPrintStepTotal", 3) ?: 3)
    // Terms links open in WebContainerActivity, with the link passed as the "text" extra.
    tvTerms.text = formatStringOf(R.string.i_agree_to_the_s_terms_of_use, webUrl() + "legal/print-order-terms/?app=1").toHtml()
    tvTerms.apply {
      LinkHandler.handleLinks(this) {
        context?.startActivity<WebContainerActivity>("text" to it)
      }
    }
    // Tapping the whole row toggles the checkbox.
    llSatisfied.setOnClickListener { cbSatisfied.isChecked = !cbSatisfied.isChecked }
    llTerms.setOnClickListener { cbTerms.isChecked = !cbTerms.isChecked }
    // Pulses the first unmet requirement in order: review, then satisfied, then terms. For
    // example, with reviewed true and satisfied unchecked, only cbSatisfied pulses.
    bContinue.setOnClickListener {
      when {
        !reviewed -> pulse(bAction)
        !cbSatisfied.isChecked -> pulse(cbSatisfied)
        !cbTerms.isChecked -> pulse(cbTerms)
        else -> Event("cmdPrintPullOutProofSuccess", urlString).send(0L)
      }
    }

    updateUi()

    // The check starts only on first creation with no known result; after recreation the restored
    // state is shown instead.
    if (success == null && savedInstanceState == null)
      checkProof()
  }

  // Briefly scales the button up and back to draw attention to it
  fun pulse(button: Button) {
    // Resets the scale so a restarted pulse begins from normal size.
    animators[button.id]?.let {
      it.cancel()
      button.scaleX = 1f
      button.scaleY = 1f
    }
    // Animates from the current scale to 1.2 over 200 ms, then reverses once, for 400 ms in total.
    val animator = ObjectAnimator.ofPropertyValuesHolder(button,
      PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f))
    animator.duration = 200L
    animator.repeatCount = 1
    animator.repeatMode = ObjectAnimator.REVERSE
    animators.put(button.id, animator)
    animator.start()
  }

  fun checkProof() {
    // The processing path skips the storage permission. Otherwise no event is sent here when
    // ensurePermissions returns false, and onRequestPermissionsResult for 9002 calls checkProof
    // again once access is granted.
    if (isProcessing() || ensurePermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 9002)) {
      Event("cmdCheckProof", urlString, extra = mirrorEdges).send(0L)
    }
  }

  fun isProcessing(): Boolean {
    // True when forced, or when the order has an available proof, processing is allowed and it is
    // not disabled; the choice also selects the status texts.
    return alwaysProcessProofs() || (order.proof?.available == true && canProcessProofs() && !isProcessingDisabled())
  }

  @SuppressLint("SetTextI18n")
  fun updateUi() {
    progressLoading?.let { applyVisibility(if (success == null) View.VISIBLE else View.GONE, it) }

    if (success != null)
      progressLoading?.visibility = View.GONE

    // The when configures the views for the current state and yields the background drawable for
    // rlStatus.
    rlStatus?.setBackgroundResource(when (success) {
      null -> {
        ivIcon?.visibility = View.GONE
        bAction?.visibility = View.GONE

        // Shows the status progress message first; without one it shows "preparing file", plus a
        // notification hint when not processing.
        tvMessage?.text = status?.progressMessage ?: if (isProcessing()) stringOf(R.string.preparing_file) else "${stringOf(R.string.preparing_file)}\n${stringOf(R.string.check_your_notifications_for_requested_download)}"

        tvSatisfied?.isEnabled = false
        // Colors the terms text from the satisfied label's list for a state set lacking
        // state_checkable, falling back to its default color; the success branch restores the full
        // list.
        tvTerms?.setTextColor(tvSatisfied.textColors.getColorForState(intArrayOf(-android.R.attr.state_checkable), tvSatisfied.textColors.defaultColor))
        cbSatisfied?.isEnabled = false
        cbTerms?.isEnabled = false
        bContinue?.isEnabled = false
        R.drawable.rectangle_gray_rounded_8dp
      }
      false -> {
        ivIcon?.visibility = View.VISIBLE
        bAction?.visibility = View.VISIBLE
        bAction?.setText(R.string.retry)
        bAction?.setOnClickListener {
          checkProof()
        }

        // The wording depends on processing, with "PDF" filled in as the file kind.
        tvMessage?.text = formatStringOf(if (isProcessing()) R.string.failed_to_process_s else R.string.failed_to_download_s, "PDF")
        ivIcon?.let { tintImage(colorOf(R.color.error), it) }
        ivIcon?.setImageResource(R.drawable.ic_exclamation_24dp)

        tvSatisfied?.isEnabled = false
        tvTerms?.setTextColor(tvSatisfied.textColors.getColorForState(intArrayOf(-android.R.attr.state_checkable), tvSatisfied.textColors.defaultColor))
        cbSatisfied?.isEnabled = false
        cbTerms?.isEnabled = false
        bContinue?.isEnabled = false
        R.drawable.rectangle_failure_rounded
      }
      true -> {
        ivIcon?.visibility = View.VISIBLE
        rlTerms?.visibility = View.VISIBLE
        bAction?.visibility = View.VISIBLE
        bAction?.setText(R.string.review_pdf_proof)
        bAction?.setOnClickListener {
          // Snapshots the running activities before opening the file. If the set has changed a
          // second later and the proof is still good, a viewer is taken to have opened. item and
          // urlString are expected to be set on success.
          val originallyRunningActivities = runningActivities
          openFile(item!!, urlString!!)
          runDelayed(1000L) {
            // A viewer was opened on top of this screen, so the proof counts as reviewed
            if (runningActivities != originallyRunningActivities && success == true) {
              if (item != null)
                reviewed = true
            }
          }
        }

        tvMessage?.setText(if (isProcessing()) R.string.finished else R.string.download_complete)
        ivIcon?.let { tintImage(colorOf(R.color.green), it) }
        ivIcon?.setImageResource(R.drawable.ic_done_24dp)

        tvSatisfied?.isEnabled = true
        tvTerms?.setTextColor(tvSatisfied.textColors)
        cbSatisfied?.isEnabled = true
        cbTerms?.isEnabled = true
        bContinue?.isEnabled = true
        R.drawable.rectangle_success_rounded
      }
    })

    // Once a result or status exists, the height is measured after 100 ms; otherwise it waits for
    // layout. The event is sent only on change, so a second report of 480 after 480 sends nothing.
    if (success != null || status != null)
      runDelayed(100L) {
        val newHeight = rlContent?.height
        if (newHeight != null && newHeight != pullOutHeight) {
          pullOutHeight = newHeight
          Event("cmdSetPullOutPickerHeight", newHeight).send(0L)
        }
      }
    else
      rlContent?.onLaidOut(this) {
        val newHeight = height
        if (newHeight != pullOutHeight) {
          pullOutHeight = newHeight
          Event("cmdSetPullOutPickerHeight", newHeight).send(0L)
        }
      }
  }

  /**
   * Last height sent to the host; it starts at 0, so the first nonzero height is always sent.
   */
  var pullOutHeight = 0

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      // For request 9002, a RESULT_OK result cancels the whole print flow.
      9002 -> if (resultCode == Activity.RESULT_OK) {
        Event("cmdCancelPrintFlow").send(0L)
      }
    }
  }

  override fun onStop() {
    // Leaving the screen after a download also counts as review, for example when the file opened
    // in another app.
    if (success == true && item != null)
      reviewed = true

    super.onStop()
  }

  @SuppressLint("SetTextI18n")
  fun onEventMainThread(event: Event) {
    when (event.command) {
      "cmdPrintPdfDownloadProgress" -> {
        if (isAttached(this)) {
          Event("cmdPrintPullOutPickerStillAlive").send(0L)

          success = null
          // Data of any other type leaves status null.
          status = event.data as? DownloadStatus
          updateUi()
        }
      }
      "cmdPrintPdfDownloadFail" -> {
        if (isAttached(this)) {
          Event("cmdPrintPullOutPickerStillAlive").send(0L)

          success = false
          status = event.data as? DownloadStatus
          // Starts from the event text, then is replaced by the status URL when that URL is valid.
          urlString = event.text

          status?.let {
            status?.url?.let { url ->
              if (url.isValidUrl())
                urlString = status?.url
            }
          }

          // A null status means the request ended without details, so the screen toasts and
          // closes. A CONTACT action adds an indefinite help snackbar that contacts support with
          // reason download_timeout.
          status?.let {
            updateUi()

            if (status?.action == FileAction.CONTACT) {
              showSnackbar(status!!.message, Snackbar.LENGTH_INDEFINITE, colorOf(R.color.error), stringOf(R.string.help)) {
                activity?.contactSupport(addData = {
                  it.put("reason", "download_timeout")
                })
              }
            }
          } ?: run {
            toastResource(this, R.string.request_cancelled)
            close()
          }
        }
      }
      "cmdPrintPdfDownloaded" -> {
        if (isAttached(this)) {
          val downloadedOrder = event.data as? PrintOrder
          val downloadedOrderType = downloadedOrder?.type
          // Downloads for other order types are ignored.
          if (downloadedOrderType == order.type) {
            Event("cmdPrintPullOutPickerStillAlive").send(0L)

            success = true
            urlString = event.text
            // Non-string data leaves item null, which blocks reviewed from being set.
            item = event.item as? String
            updateUi()
          }
        }
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    if (requestCode == 9002)
      // Any denial switches to the failure state. Non-empty results with no denial return to
      // loading and recheck. Empty results change nothing.
      if (grantResults.anyDenied()) {
        success = false
        updateUi()
        toast(this, formatStringOf(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, Constants.appName()))
      } else if (grantResults.isNotEmpty()) {
        success = null
        updateUi()
        checkProof()
      }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("REVIEWED", reviewed)
    // Null values remove their keys, so onCreate reads them back as null. For example, an
    // in-progress screen saves no SUCCESS key, restores success as null and does not recheck,
    // because the bundle is present.
    success?.let { outState.putBoolean("SUCCESS", it) } ?: outState.remove("SUCCESS")
    urlString?.let { outState.putString("argUrlString", it) } ?: outState.remove("argUrlString")
    item?.let { outState.putString("item", it) } ?: outState.remove("item")
    status?.let { outState.putObject("STATUS", it) } ?: outState.remove("STATUS")
  }
}
