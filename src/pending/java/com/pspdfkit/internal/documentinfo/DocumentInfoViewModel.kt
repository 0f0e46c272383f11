/*
 * Holds the document shown in the document info views and publishes its editable metadata groups,
 * read-only flag, editing mode and save outcome through one state flow, with a separate flow for
 * the icon scheme. loadDocument has to run first: until it stores a document, writing edits back
 * and saving do nothing. Leaving editing mode through toggleEditingMode writes every item back
 * into the document's metadata and then saves on the view model scope, where a custom exception
 * handler turns any failure into a failed-save state.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pspdfkit.compose.theme.DocumentInfoIconScheme
import com.pspdfkit.compose.theme.UiIconScheme
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem.DocumentInfoField
import com.pspdfkit.internal.ui.documentinfo.PageBindingInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import theming.defaultUiIconScheme

/**
 * [ViewModel] that provides data for the document info views.
 */
internal class DocumentInfoViewModel : ViewModel() {

    /**
     * Set only by loadDocument; while it is null, applyInfoItemToDocument and saveChanges return
     * without touching anything.
     */
    private var document: InternalPdfDocument? = null
    private val mutableState: MutableStateFlow<DocumentInfoState> = MutableStateFlow(DocumentInfoState())

    val state: StateFlow<DocumentInfoState> = mutableState.asStateFlow()

    private val mutableIconScheme: MutableStateFlow<UiIconScheme> = MutableStateFlow(defaultUiIconScheme())
    val iconScheme: StateFlow<UiIconScheme> = mutableIconScheme.asStateFlow()

    private val modeChangeListeners: ListenerCollection<OnDocumentInfoViewModeChangeListener> = ListenerCollection()
    private val saveListeners: ListenerCollection<OnDocumentInfoViewSaveListener> = ListenerCollection()
    private val exceptionHandler = DocumentInfoExceptionHandler()

    /**
     * Loads a [document] for editing, sets the readonly state and creates a list of edit fields.
     */
    fun loadDocument(context: Context, document: InternalPdfDocument) {
        this.document = document
        // The read-only flag captured here later decides whether saveChanges saves at all; the
        // editing mode and failure flags are left as they were.
        mutableState.update { it.copy(isReadOnly = document.isReadOnly(), list = createDocumentInfoGroups(context, document)) }
    }

    fun addModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        modeChangeListeners.add(listener)
    }

    fun addSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.add(listener)
    }

    fun updateIconScheme(themeConfiguration: OutlineViewStyle) {
        // Replaces the first constructor property of the current scheme with one built from the
        // style's five document info colours, keeping the rest of the scheme.
        mutableIconScheme.update {
            it.copy(
                DocumentInfoIconScheme(
                    themeConfiguration.documentInfoContentIconColor,
                    themeConfiguration.documentInfoChangesIconColor,
                    themeConfiguration.documentInfoSizeIconColor,
                    themeConfiguration.documentInfoFabIconColor,
                    themeConfiguration.documentInfoFabBackgroundColor
                )
            )
        }
    }

    /**
     * Toggles the editing mode on and off. Performs save if turned off.
     */
    fun toggleEditingMode(context: Context) {
        // The current flag picks the direction: leaving runs the write-back and save, entering
        // only flips the flag.
        if (state.value.isInEditingMode) {
            // Leaving editing mode

            // Inform change listeners
            if (modeChangeListeners.isNotEmpty()) {
                for (listener in modeChangeListeners) {
                    // A listener returning true vetoes the change: the loop stops, later listeners
                    // are not called, and the state stays in editing mode.
                    if (listener.onDocumentInfoViewEditingModeExit()) {
                        return
                    }
                }
            }

            // Items from all groups are applied in list order; the metadata is changed in memory
            // even for a read-only document, which saveChanges then declines to save.
            state.value.list.map { it.items }.flatten().forEach { applyInfoItemToDocument(context, it) }

            // Editing mode is not cleared here; saveChanges clears it, possibly later from its
            // coroutine.
            saveChanges()
        } else {
            // Entering editing mode

            // Inform change listeners
            if (modeChangeListeners.isNotEmpty()) {
                for (listener in modeChangeListeners) {
                    if (listener.onDocumentInfoViewEditingModeEnter()) {
                        return
                    }
                }
            }

            // Resets savedFailed so a failure from the previous save no longer shows.
            mutableState.update { it.copy(isInEditingMode = true, savedFailed = false) }
        }
    }

    private fun applyInfoItemToDocument(context: Context, infoItem: DocumentInfoItem) {
        val document = document ?: return
        val pdfMetadata = document.pdfMetadata ?: return
        when (infoItem.field) {
            DocumentInfoField.TITLE -> pdfMetadata.title = infoItem.getLabelValue(context)
            DocumentInfoField.AUTHOR -> pdfMetadata.author = infoItem.getLabelValue(context)
            DocumentInfoField.SUBJECT -> pdfMetadata.subject = infoItem.getLabelValue(context)
            // Splits on a comma followed by one whitespace character and drops trailing empty
            // strings, so "a, b,c, " gives the set {"a", "b,c"}; duplicate keywords collapse in
            // the set.
            DocumentInfoField.KEYWORDS ->
                pdfMetadata.keywords = setOf(
                    *infoItem.getLabelValue(context)
                        .split(",\\s".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                )

            // Any item whose field is PAGE_BINDING has to be a PageBindingInfoItem, or this cast
            // throws.
            DocumentInfoField.PAGE_BINDING -> with(infoItem as PageBindingInfoItem) {
                // We don't need to modify the document if the binding is unknown.
                if (pageBinding != PageBinding.UNKNOWN) {
                    this@DocumentInfoViewModel.document?.pageBinding = pageBinding
                }
            }

            else -> {}
        }
    }

    fun removeModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        modeChangeListeners.remove(listener)
    }

    fun removeSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.remove(listener)
    }

    /**
     * Resets the state to default.
     */
    fun resetState() {
        // Only the published state is reset; the stored document and both listener collections are
        // kept.
        mutableState.update {
            DocumentInfoState()
        }
    }

    private fun saveChanges() {
        if (!state.value.isReadOnly) {
            val document = document ?: return
            // Leave editing mode and save asynchronously.
            viewModelScope.launch(exceptionHandler) {
                // The Boolean from saveIfModified becomes savedFailed below; save listeners are
                // called whatever the result, before the state leaves editing mode.
                val result = document.saveIfModified()
                if (saveListeners.isNotEmpty()) {
                    for (listener in saveListeners) {
                        listener.onDocumentInfoChangesSaved(document)
                    }
                }
                mutableState.update { it.copy(isInEditingMode = false, savedFailed = !result) }
            }
        } else {
            // We can't save changes in read-only mode. Just leave it.
            mutableState.update { it.copy(isInEditingMode = false, savedFailed = true) }
        }
    }

    private inner class DocumentInfoExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        /**
         * Catches anything thrown by saveIfModified or a save listener inside the launched
         * coroutine, so the view still leaves editing mode and shows the save as failed.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            mutableState.update {
                it.copy(isInEditingMode = false, savedFailed = true)
            }
        }
    }

    companion object
}
