/*
 * Tracks which annotations are selected in a PDF fragment and serves the editing controller used
 * by the selection UI. setSelectedAnnotations replaces the selection, makes a new undo recorder
 * for it and tells the event dispatcher whether selection started, changed or was cleared.
 * Deletion skips locked annotations and those with Instant comments, queues their removal on the
 * document's annotation provider, then trims the selection on the main thread, leaving the mode
 * once nothing is left. A pending flag replays a selection event to an inspector bound later, and
 * the audio calls act only on the first selected sound annotation.
 */
package com.pspdfkit.internal.specialMode.handler

import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.annotations.AnnotationProvider
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationEditRecorder
import com.pspdfkit.internal.undo.annotations.AnnotationUndoRecorder
import com.pspdfkit.internal.utilities.threading.runOnMainThread
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.undo.edit.annotations.AnnotationZIndexEdit

internal class AnnotationEditingSpecialModeHandler(
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val audioModeManager: AudioModeManager,
    private val fragment: PdfFragment,
    private val documentView: DocumentView,
    onEditRecordedListener: AnnotationEditRecorder,
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), AnnotationEditingController {

    /**
     * Returned as is by getCurrentlySelectedAnnotations, so callers get this live list, not a
     * copy.
     */
    private val selectedAnnotations: MutableList<Annotation> = mutableListOf()
    private val configuration: PdfConfiguration = fragment.configuration
    private var inspectorController: AnnotationInspectorController? = null
    /**
     * Set when shouldDisplayPicker finds no inspector or when a bound controller is replaced;
     * bindAnnotationInspectorController clears it after sending onSelectionChanged again.
     */
    private var inspectorPending = false
    /**
     * Replaced on each new selection and set to null when the selection is cleared, so
     * startRecording and stopRecording do nothing while nothing is selected.
     */
    private var undoRecorder: AnnotationUndoRecorder? = null

    override fun getFragment(): PdfFragment = fragment

    override fun getConfiguration(): PdfConfiguration = configuration

    override fun getAnnotationManager(): AnnotationManager = annotationEventDispatcher

    override fun getCurrentlySelectedAnnotations(): MutableList<Annotation> =
        selectedAnnotations

    /**
     * Set selected annotations and notify the event dispatcher.
     *
     * @param annotations annotations to make selected
     */
    @UiThread
    fun setSelectedAnnotations(annotations: List<Annotation>?) {
        // An empty list is treated like null, so both clear the selection further down.
        val annotationsToSelect = annotations?.takeIf { it.isNotEmpty() }
        // Read before the list is cleared below; it decides between onSelectionChanged and
        // onSelectionStarted at the end.
        val editingStarted = hasCurrentlySelectedAnnotations()
        if (selectedAnnotations.isEmpty() && annotationsToSelect.isNullOrEmpty()) {
            // Do not change the annotation selection if nothing changes.
            return
        }
        // Do not change the annotation selection if nothing changes.
        if (annotations != null && annotations.size == selectedAnnotations.size &&
            selectedAnnotations.containsAll(annotations)
        ) {
            // Order is ignored here: with [A, B] selected, passing [B, A] returns and sends no
            // event.
            return
        }

        selectedAnnotations.clear()
        // Only reached when a selection existed, so onSelectionCleared is sent just once per
        // clearing.
        if (annotationsToSelect == null) {
            annotationEventDispatcher.onSelectionCleared(this)
            undoRecorder = null
            return
        }

        // Each new selection gets its own recorder bound to the same edit listener given to the
        // base class.
        undoRecorder = AnnotationUndoRecorder.create(annotationsToSelect, onEditRecordedListener)

        selectedAnnotations.addAll(annotationsToSelect)

        if (editingStarted) {
            annotationEventDispatcher.onSelectionChanged(this)
        } else {
            annotationEventDispatcher.onSelectionStarted(this)
        }
    }

    /**
     * Only the first sound annotation in the selection counts; with none selected the result is
     * false.
     */
    override fun shouldDisplayPlayAudioButton(): Boolean =
        selectedAnnotations
            .filterIsInstance<SoundAnnotation>()
            .firstOrNull()
            ?.let { audioModeManager.canPlay(it) } == true

    override fun shouldDisplayRecordAudioButton(): Boolean =
        selectedAnnotations
            .filterIsInstance<SoundAnnotation>()
            .firstOrNull()
            ?.let { audioModeManager.canRecord(it) } == true

    override fun isCopyEnabled(annotations: List<Annotation>?): Boolean =
        configuration.isCopyPasteEnabled && PdfFeatureRegistry.copyPaste.isSupported(annotations)

    /**
     * A null list gives false, while an empty list gives true because all() holds on no elements.
     */
    override fun isDeleteEnabled(annotations: List<Annotation>?): Boolean =
        annotations != null && annotations.all { isDeletable(it) }

    override fun startRecording() {
        undoRecorder?.start()
    }

    override fun stopRecording() {
        undoRecorder?.stop()
    }

    override fun recordAnnotationZIndexEdit(annotation: Annotation, oldZIndex: Int, newZIndex: Int) {
        // The edit stores the page index and object number, not the annotation object itself.
        val annotationEdit = AnnotationZIndexEdit(annotation.pageIndex, annotation.objectNumber, oldZIndex, newZIndex)
        annotationEditRecorder.record(annotationEdit)
    }

    override fun deleteCurrentlySelectedAnnotations() {
        deleteAnnotations(selectedAnnotations)
    }

    override fun showEditedAnnotationPositionOnThePage(pageIndex: Int) {
        // Only a page view whose editor is editing is considered; otherwise nothing happens.
        var pageView = documentView.getPageView(pageIndex)
            ?.takeIf { it.pageEditor.isEditing }
        pageView?.let {
            val annotation = it.pageEditor.editedAnnotations().first()
            // Editing stops only once the renderer shows the first edited annotation again.
            if (it.annotationRenderingCoordinator.isAnnotationRendered(annotation)) {
                it.pageEditor.stopEditing()
            }
        }
    }

    override fun showAnnotationEditor(annotation: Annotation) {
        annotationEditorController.showAnnotation(annotation, false)
    }

    fun deleteAnnotations(annotations: List<Annotation>) {
        if (annotations.isNotEmpty()) {
            // Without an attached activity nothing is removed and the selection stays as it is.
            fragment.activity ?: return
            val deletableAnnotations = annotations.filter {
                isDeletable(it)
            }
            documentView.document?.let { doc ->
                doc.annotationProvider.apply {
                    // Removal runs as a queued task of the annotation provider; the selection
                    // update below is posted on its own and does not wait for it.
                    enqueueTask {
                        removeAnnotationsFromPage(deletableAnnotations, this)
                    }
                }
            }
            runOnMainThread {
                removeFromSelection(deletableAnnotations)
            }
        }
    }

    // Locked annotations and annotations with Instant comments can't be deleted.
    private fun isDeletable(annotation: Annotation): Boolean =
        !annotation.internal.hasInstantComments() && !annotation.isLocked

    private fun removeFromSelection(annotations: List<Annotation>) {
        // Example: with [A, B, C] selected, deleting [B] leaves [A, C], which is set again and
        // sends onSelectionChanged; deleting all three leaves the mode instead.
        val remaining = selectedAnnotations.minus(annotations.toSet())
        if (remaining.isEmpty()) {
            exitActiveMode()
            return
        }

        setSelectedAnnotations(remaining)
    }

    override fun toggleAnnotationInspector() {
        inspectorController?.toggleAnnotationInspector(true)
    }

    override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
        if (inspectorController != null) {
            // A controller was already bound before, so force the selection event for the new one.
            inspectorPending = true
        }
        inspectorController = annotationInspectorController
        if (inspectorPending) {
            inspectorPending = false
            annotationEventDispatcher.onSelectionChanged(this)
        }
    }

    /**
     * The part after the elvis operator runs only when no controller is bound, so the flag is set
     * just in that case and the result is false.
     */
    override fun shouldDisplayPicker(): Boolean =
        inspectorController?.hasAnnotationInspector() ?: false.also {
            // There's no inspector yet, so send the selection event once one gets bound.
            inspectorPending = true
        }

    override fun unbindAnnotationInspectorController() {
        inspectorController = null
    }

    override fun enterAudioRecordingMode() {
        selectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()?.let {
            audioModeManager.enterAudioRecordingMode(it)
        }
    }

    override fun enterAudioPlaybackMode() {
        selectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()?.let {
            audioModeManager.enterAudioPlaybackMode(it)
        }
    }

    companion object {

        private fun removeAnnotationsFromPage(
            annotations: List<Annotation>,
            annotationProvider: AnnotationProvider,
        ) {
            // Every removed annotation also sends one "delete_annotation" analytics event carrying
            // that annotation.
            for (annotation in annotations) {
                annotationProvider.removeAnnotationFromPage(annotation)
                PdfFeatureRegistry.analytics.event("delete_annotation")
                    .withAnnotation(annotation)
                    .send()
            }
        }
    }
}
