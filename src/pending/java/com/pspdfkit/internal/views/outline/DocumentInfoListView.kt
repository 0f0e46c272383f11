/*
 * Shows document metadata as a Compose screen inside an outline tab, backed by a
 * DocumentInfoViewModel held in the hosting activity's ViewModelStore. The init block builds a
 * themed ComposeView whose content reads the model's icon scheme and state, renders
 * DocumentInfoComposable and sends edit clicks back to the model. Mode-change and save listeners
 * are stored locally and also passed to the model. Each non-null document re-registers the stored
 * listeners before the model loads it, while a null document resets the model's state.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.annotation.UiThread
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pspdfkit.R
import com.pspdfkit.compose.theme.SdkTheme
import com.pspdfkit.compose.theme.localPdfUiScheme
import com.pspdfkit.compose.theme.uiColors
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.documentinfo.DocumentInfoViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.ComposeViewUtil
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.utilities.ContextStrings
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.ThemeColorUtils
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import io.nutrient.presentation.documentinfo.DocumentInfoComposable
import viewmodel.ViewModelFactory

internal class DocumentInfoListView(context: Context) : OutlineListView<DocumentInfoItem>(context) {

    // We create a view model per View, keyed by this view's hash code.
    private val viewModel: DocumentInfoViewModel = ViewModelProvider(
        context as ComponentActivity,
        ViewModelFactory { DocumentInfoViewModel() },
    )[hashCode().toString(), DocumentInfoViewModel::class.java]
    /**
     * Local copies let setDocument hand every listener to the model again each time a document
     * arrives.
     */
    private val modeChangeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()
    private val saveListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()

    init {
        // The wrapper applies the theme's outline view style, or PSPDFKit_OutlineView when the
        // theme does not set that attribute, so the composable resolves colors against that style.
        val composeView = ComposeViewUtil.createComposeView(
            contextThemeWrapper = ContextThemeWrapper(
                context,
                ThemeColorUtils.resolveStyleResource(
                    context,
                    R.attr.pspdf__outlineViewStyle,
                    R.style.PSPDFKit_OutlineView,
                ),
            ),
        ) {
            val colors = uiColors
            val iconScheme by viewModel.iconScheme.collectAsStateWithLifecycle()
            // Keyed only on iconScheme, so SdkTheme is rebuilt when the icon scheme emits a new
            // value; a change in colors alone does not rebuild it.
            val sdkTheme by remember(iconScheme) {
                mutableStateOf(
                    SdkTheme(
                        colors,
                        iconScheme,
                    ),
                )
            }
            // Nested composables read the theme through localPdfUiScheme instead of receiving it
            // as a parameter.
            CompositionLocalProvider(localPdfUiScheme provides sdkTheme) {
                val documentInfoState by viewModel.state.collectAsState()
                // Fills the available space; tapping edit asks the model to toggle editing,
                // passing the view's context.
                DocumentInfoComposable(
                    modifier = Modifier.fillMaxSize(),
                    state = documentInfoState,
                    onEditListener = { viewModel.toggleEditingMode(context) },
                )
            }
        }

        addView(
            composeView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
        )
    }

    /**
     * Adds a listener that will be notified every time the user switches between the view
     * and edit states.
     *
     * @param listener Listener to be notified.
     */
    fun addModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        modeChangeListeners.add(listener)
        // Registered with the model immediately, so the listener works before the next setDocument
        // call.
        viewModel.addModeChangeListener(listener)
    }

    /**
     * Adds a listener that will be notified every time the user uses the save button and thus triggering
     * document save.
     *
     * @param listener Listener to be notified.
     */
    fun addSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.add(listener)
        viewModel.addSaveListener(listener)
    }

    fun removeModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        // Removed from both places; if it were only removed from the model, the next setDocument
        // would add it back.
        modeChangeListeners.remove(listener)
        viewModel.removeModeChangeListener(listener)
    }

    fun removeSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.remove(listener)
        viewModel.removeSaveListener(listener)
    }

    override fun getTabButtonId(): Int {
        // Links this list to the document-info item in the outline tab menu.
        return R.id.pspdf__menu_pdf_outline_view_document_info
    }

    override fun getTitle(): String = ContextStrings.getString(context, R.string.pspdf__document_info)

    @UiThread
    override fun setDocument(
        document: InternalPdfDocument?,
        configuration: PdfConfiguration?,
    ) {
        if (document != null) {
            // Listeners are re-added before setDocument so they are in place when the model loads
            // the new document.
            for (listener in modeChangeListeners) {
                viewModel.addModeChangeListener(listener)
            }
            for (listener in saveListeners) {
                viewModel.addSaveListener(listener)
            }
            viewModel.setDocument(context, document)
        } else {
            // The local listener lists are kept, so a later non-null document registers them with
            // the model again.
            viewModel.resetState()
        }
    }

    override fun setThemeConfiguration(themeConfiguration: OutlineViewStyle) {
        // The style is passed to the model instead of being applied to this view directly.
        viewModel.setThemeConfiguration(themeConfiguration)
    }
}
