package com.pspdfkit.internal.ui.redaction

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.internal.PdfEnvironment
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.DocumentDescriptor
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import com.pspdfkit.utils.PdfLog
import fd.ThreadSchedulers
import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.h_2
import io.reactivex.rxjava3.core.w0_2
import java.io.FileNotFoundException
import java.io.OutputStream

internal class RedactionProcessorFragment : Fragment() {

  private var pdfUi: PdfUi? = null
  private var document: InternalPdfDocument? = null
  private var targetUri: Uri? = null
  private val visibilitySubject: io.reactivex.rxjava3.subjects.a_2<Boolean> = io.reactivex.rxjava3.subjects.a_2.N8()
  private val progressDialog: DocumentEditorProgressDialog = DocumentEditorProgressDialog()
  private val disposables: io.reactivex.rxjava3.disposables.a_2 = io.reactivex.rxjava3.disposables.a_2()

  //region Fragment Lifecycle

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The retained instance keeps document and targetUri across configuration changes. Both are
    // plain fields rather than arguments, so a fragment rebuilt by the system has them null.
    retainInstance = true

    // If we somehow recreate the fragment without the document (e.g. the system recreated the fragment),
    // we cleanup and remove the fragment.
    val doc = document
    // A null document means this fragment was not created through addFragment, so there is no work
    // to do.
    if (doc == null) {
      cleanupAndRemove()
      return
    }

    // If we have a URI, we are saving the redacted document to that URI.
    targetUri?.let {
      saveRedactedDocument(doc, it)
      return
    }

    // Else we are redacting the document and showing the result to the user.
    applyRedactionsAndSave(doc)
  }

  @Suppress("DEPRECATION")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Every outcome ends in cleanupAndRemove, which dismisses this dialog unless an error dialog
    // has taken its place.
    progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onStart() {
    super.onStart()

    // Get the PdfActivity from the context, and notify that the activity is visible again.
    val activity = context as FragmentActivity
    // A PdfActivity is itself the PdfUi, so the fragment lookup below is skipped.
    if (activity is PdfActivity) {
      pdfUi = activity
      visibilitySubject.onNext(true)
    }

    // Get the PdfUiFragment from the activity, and notify that the activity is visible again.
    if (pdfUi == null) {
      // Requires the host activity to contain a PdfUiFragment. Kotlin's first throws
      // NoSuchElementException if none matches.
      pdfUi = activity.supportFragmentManager.fragments.first { it is PdfUiFragment } as PdfUiFragment
      visibilitySubject.onNext(true)
    }

    // If `document` is `null`, we're recreating the fragment and starting it again,
    // after the activity itself has been recreated. Let's cleanup and try to clean ourselves up.
    if (document == null) {
      cleanupAndRemove()
    }
  }

  override fun onStop() {
    super.onStop()
    // Results arriving while stopped see false and no PdfUi, so they clean up without touching the
    // viewer.
    visibilitySubject.onNext(false)
    pdfUi = null

  }

  override fun onDestroy() {
    super.onDestroy()
    // We got destroyed, so all pending subscriptions are disposed.
    disposables.dispose()
  }

  //endregion

  //region Private

  /**
   * Saves the redacted document to the given URI.
   * After saving, it will be displayed to the user.
   */
  private fun saveRedactedDocument(document: PdfDocument, targetUri: Uri) {
    disposables.a(
      b_2.F {
        createSaveCompletable(targetUri, document)
      }
        .a1(io.reactivex.rxjava3.schedulers.b_2.e())
        .X0({ displayRedactedDocument(document, targetUri) }, {
          PdfLog.w("PSPDF.RedactProcessFrag", it, "Document couldn't be redacted.")
          handleApplyResult()
        })
    )
  }

  /**
   * Saves the given document to the given target URI by applying the redactions.
   */
  private fun createSaveCompletable(targetUri: Uri, document: PdfDocument): h_2? {
    val targetOutputStream: OutputStream? = try {
      // A FileNotFoundException is returned as the result instead of thrown, so it reaches the
      // error callback in saveRedactedDocument.
      requireContext().contentResolver.openOutputStream(targetUri, "w")
    } catch (exception: FileNotFoundException) {
      return b_2.W(exception)
    }

    // Redactions are written to the target stream. The shown document is then reopened from
    // targetUri.
    val task = PdfProcessorTask.fromDocument(document).applyRedactions()
    return targetOutputStream?.let { PdfProcessor.processDocumentAsync(task, it).W3().M0() }
  }

  /**
   * Redirects the user to the saved redacted document.
   */
  private fun showRedactedInViewer(document: InternalPdfDocument) {
    disposables.a(
      visibilitySubject
        .j2 { it }
        .d2(0)
        .W1(io.reactivex.rxjava3.schedulers.b_2.a())
        .o1(ThreadSchedulers.mainThread())
        .T1(
          { isVisible ->
            pdfUi?.let {
              if (isVisible) {
                // The page index is kept across the swap to the reloaded document, so the reader
                // stays on the same page.
                val currentPageIndex = it.pageIndex
                it.documentCoordinator.setDocument(DocumentDescriptor.fromDocument(document))
                it.pageIndex = currentPageIndex
              }
            }
            cleanupAndRemove()
          },
          {
            PdfLog.w("PSPDF.RedactProcessFrag", it, "Document couldn't be redacted.")
            handleApplyResult()
          },
          { cleanupAndRemove() })
    )
  }

  /**
   * Redirects the user back to the viewer with the new redacted document
   */
  private fun displayRedactedDocument(document: PdfDocument, targetUri: Uri) {
    disposables.a(
      visibilitySubject
        .j2 { it }
        .d2(0)
        .W1(io.reactivex.rxjava3.schedulers.b_2.a())
        .o1(ThreadSchedulers.mainThread())
        .T1(
          { isVisible ->
            pdfUi?.let {
              if (isVisible) {
                // The saved copy is opened with the source document's password.
                val documentDescriptor = DocumentDescriptor.fromUri(targetUri, document.documentSource.password)
                // The copy is added as another document and made visible. The original stays in
                // the coordinator.
                it.documentCoordinator.addDocument(documentDescriptor)
                it.documentCoordinator.setVisibleDocument(documentDescriptor)
              }
            }
            cleanupAndRemove()
          },
          {
            PdfLog.w("PSPDF.RedactProcessFrag", it, "Document couldn't be redacted.")
            handleApplyResult()
          },
          { cleanupAndRemove() })
    )
  }

  private fun applyRedactionsAndSave(document: InternalPdfDocument) {
    val saveOptions: DocumentSaveOptions = document.createDocumentSaveOptions(false)
    // Redactions are applied while saving over the original sources. Those sources are then
    // reopened so the viewer shows the redacted content.
    saveOptions.setApplyRedactions(true)
    disposables.a(
      document.saveDocumentAsync(saveOptions)
        .r0 {
          PdfDocumentLoader.openDocumentsAsync(requireContext(), document.documentSources)
        }
        // Refresh the cached state of the reloaded document before handing it on.
        .r0 { pdfDocument ->
          PdfEnvironment.getDocumentCache()
            .invalidateCacheAsync(pdfDocument.uid, pdfDocument.pageCount)
            .l(w0_2.N0(pdfDocument))
        }
        .O1(io.reactivex.rxjava3.schedulers.b_2.e())
        .L1({ showRedactedInViewer(it as InternalPdfDocument) }, {

          PdfLog.w("PSPDF.RedactProcessFrag", it, "Document couldn't be redacted.")
          handleApplyResult()
        }))
  }

  private fun cleanupAndRemove(dismissDialog: Boolean = true) {
    // Clearing these fields makes a later onStart treat this fragment as finished.
    document = null
    targetUri = null

    // Remove Fragment
    if (isAdded) {
      // parentFragmentManager throws if the fragment is not attached, hence the isAdded check.
      parentFragmentManager.beginTransaction().remove(this).commit()
    }

    // Dismiss progress dialog
    if (dismissDialog) {
      progressDialog.dismiss()
    }
  }

  private fun handleApplyResult() {
    disposables.a(visibilitySubject.j2 { it }
      .d2(0)
      .W1(io.reactivex.rxjava3.schedulers.b_2.a())
      .o1(ThreadSchedulers.mainThread())
      .T1(
        { isVisible ->
          if (isVisible && pdfUi != null) {
            // The error dialog reuses progressDialog, so it is not dismissed here. Dismissing
            // would close the error message.
            progressDialog.showErrorDialog(requireContext(), R.string.pspdf__redaction_apply_dialog_failed)
            cleanupAndRemove(false)
          } else {
            // With the UI hidden or gone, the failure is only logged and the fragment removed.
            cleanupAndRemove()
          }
        },
        {
          cleanupAndRemove()
        },
        { cleanupAndRemove() })
    )
  }
  //endregion

  //region Public

  companion object {

    fun start(activity: AppCompatActivity, document: InternalPdfDocument) {
      addFragment(activity, document)
    }

    fun startWithTarget(activity: AppCompatActivity, document: InternalPdfDocument, targetUri: Uri) {
      addFragment(activity, document, targetUri)
    }

    /**
     * @param targetUri The target output stream URI when saving the new redaction document, or `null` if applying redactions in viewer
     */
    private fun addFragment(activity: AppCompatActivity, document: InternalPdfDocument, targetUri: Uri? = null) {
      // Only one processor runs per activity. A second request is ignored while one is added.
      if (isFragmentAdded(activity)) {
        return
      }

      val fragment = RedactionProcessorFragment()
      fragment.document = document
      fragment.targetUri = targetUri
      activity.supportFragmentManager
        .beginTransaction()
        .add(fragment, FRAGMENT_TAG)
        .commit()
    }

    private fun isFragmentAdded(activity: AppCompatActivity): Boolean {
      val existingFragment: Fragment? = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
      return existingFragment != null
    }

    private const val FRAGMENT_TAG = "RedactionProcessorFragment"
  }

  //endregion

}
