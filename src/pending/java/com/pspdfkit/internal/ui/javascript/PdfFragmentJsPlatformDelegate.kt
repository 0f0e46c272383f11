package com.pspdfkit.internal.ui.javascript

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.KeyEvent
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.image.BitmapUtils
import com.pspdfkit.document.image.ImagePicker
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.document.image.ImagePickerFragment
import com.pspdfkit.internal.document.image.ImagePickerHelper
import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.ContextStrings
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import functions.Consumer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import schedulers.ThreadSchedulers

/**
 * Carries out document JavaScript requests on a PdfFragment. Its async work is held in
 * disposables, so the owner must call dispose.
 */
internal open class PdfFragmentJsPlatformDelegate(val fragment: PdfFragment) : JsPlatformDelegate {

    private var imagePicker: ImagePickerHelper? = null
    private var pendingFormElement: PushButtonFormElement? = null
    private var pendingAnnotation: WidgetAnnotation? = null
    private val disposables = CompositeDisposable()

    fun dispose() {
        disposables.e()
    }

    fun requireAcroFormsFeature() {
        PdfFeatureRegistry.getLicense().hasFeature(NativeLicenseFeatures.ACRO_FORMS)
    }

    override fun showAlert(title: String, message: String): JsAlertResult {
        // Returns CANCEL only when the fragment is detached. Otherwise the dialog is shown and OK
        // is returned at once, without waiting for the user.
        val context = fragment.context ?: return JsAlertResult.CANCEL

        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                ContextStrings.getString(fragment.requireContext(), R.string.pspdf__ok),
                Companion::onOkClicked,
            )
            .setOnKeyListener(Companion::onDialogKey)
            .create()
            .show()

        return JsAlertResult.OK
    }

    /**
     * Get the page index of the page currently showing in the viewport.
     *
     * @return The index of the current page.
     */
    override fun getPageIndex(): Int {
        return fragment.pageIndex
    }

    /**
     * Set the page currently showing in the viewport.
     *
     * @param pageNumber 0-based index for the page.
     */
    override fun setPageIndex(pageNumber: Int): Boolean {
        fragment.setPageIndex(pageNumber, true)
        return true
    }

    /**
     * Open an URL.
     *
     * @param url The url to be opened.
     */
    override fun openUrl(url: String): Boolean {
        // The URL goes through the fragment's action handling, like a link in the document.
        fragment.executeAction(UriAction(url))
        return true
    }

    private fun clearPendingState() {
        pendingFormElement = null
        pendingAnnotation = null
    }

    /**
     * Send an email with the flattened document.
     *
     * @param jsMailParams The mail parameters.
     */
    override fun sendMail(jsMailParams: JsMailParams): Boolean {
        val pdfDocument = fragment.document
        val context = fragment.activity
        // Sharing needs both the document and the hosting activity; without either, the request
        // fails.
        if (pdfDocument == null || context == null) {
            return false
        }

        val sharingProvider = JsMailSharingProvider(context, jsMailParams)
        // The shared copy has its annotations flattened into the page content.
        val sharingOptions = SharingOptions(PdfProcessorTask.AnnotationProcessingMode.FLATTEN)
        DocumentSharingManager.shareDocument(sharingProvider, pdfDocument, sharingOptions)
        return true
    }

    /**
     * Lets the user pick an image and sets it as the icon of a push button form element.
     *
     * @param pageIndex The page index of the button that is being modified.
     * @param widgetAnnotationId The annotation ID of the button the icon should be imported to.
     */
    override fun importButtonIcon(pageIndex: Int, widgetAnnotationId: Int): Boolean {
        // Without the AcroForms license feature, the request is refused.
        if (!PdfFeatureRegistry.getLicense().hasFeature(NativeLicenseFeatures.ACRO_FORMS)) {
            return false
        }

        val document = fragment.document ?: return false
        val context = fragment.context ?: return false

        // First get the widget annotation the button icon should be imported to.
        val disposable = document.annotationProvider.getAnnotationAsync(pageIndex, widgetAnnotationId)
            .o1(ThreadSchedulers.mainThread())
            .R1(
                object : Consumer<Annotation> {

                    /**
                     * Deletes the temporary image file at the given URI.
                     *
                     * @param context Context
                     * @param imageUri URI of the image to delete.
                     */
                    private fun deleteTemporaryFile(context: Context, imageUri: Uri) {
                        ImagePicker.deleteTemporaryFile(context, imageUri)
                    }

                    override fun accept(annotation: Annotation) {
                        // IDs that resolve to a non-widget annotation are ignored silently.
                        if (annotation !is WidgetAnnotation) {
                            return
                        }
                        val widgetAnnotation = annotation as WidgetAnnotation?

                        // Check that the form element of the button is a push button.
                        val formElement = widgetAnnotation!!.formElement
                        if (formElement !is PushButtonFormElement) {
                            PdfLog.e(TAG, "Can't import button icon: importButtonIcon action works only on push buttons.")
                            return
                        }

                        val pushButtonFormElement = formElement

                        // Store the pending elements; they are cleared each time the image picker returns.
                        pendingAnnotation = widgetAnnotation
                        pendingFormElement = formElement

                        val imagePickerListener: ImagePickerFragment.ImagePickerListener = object : ImagePickerFragment.ImagePickerListener {
                            override fun onImagePicked(imageUri: Uri) {
                                // Pending state is cleared on every picker outcome except a
                                // declined camera permission.
                                clearPendingState()

                                // Decode the bitmap.
                                val decodeDisposable = BitmapUtils.decodeBitmapAsync(context, imageUri)
                                    .g0 { deleteTemporaryFile(context, imageUri) }
                                    .subscribe(BitmapIconConsumer(pushButtonFormElement, this@PdfFragmentJsPlatformDelegate, widgetAnnotation), ErrorLogConsumer)

                                // Tracked so that dispose also stops a decode that is still
                                // running.
                                disposables.add(decodeDisposable)
                            }

                            override fun onImagePickerCancelled() {
                                clearPendingState()
                            }

                            override fun onImagePickerUnknownError() {
                                clearPendingState()
                            }

                            override fun onCameraPermissionDeclined(permanent: Boolean) {
                                // Do nothing.
                            }
                        }

                        // Start looking for an image and import it into the button.
                        val fragmentManager = fragment.parentFragmentManager
                        // Each call replaces any earlier picker helper.
                        imagePicker = ImagePickerHelper(fragmentManager)
                        imagePicker?.setOnImagePickedListener(imagePickerListener)
                        imagePicker?.pickImage()
                    }
                },
            )

        // Tracked so that dispose cancels a lookup that has not finished.
        disposables.add(disposable)
        // True means the import was started. The icon is only set later, after the user picks an
        // image.
        return true
    }

    companion object {

        private const val TAG = "PSPDF.PdfFragJsPlatDel"

        private fun onOkClicked(dialog: DialogInterface, keyCode: Int) {
            dismissDialog(dialog, keyCode)
        }

        private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            return handleDialogKey(dialog, keyCode, event)
        }

        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        private fun handleDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            // Enter closes the alert the same way as OK; any other key falls through to the
            // dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                dialog.dismiss()
                return true
            }
            return false
        }
    }
}
