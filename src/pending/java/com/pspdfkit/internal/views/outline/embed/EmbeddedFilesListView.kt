/*
 * Shows a document's embedded files as a Compose list in an outline tab. setDocument and
 * applyTheme feed an activity-scoped view model, and the composable redraws from that view model's
 * state and reports taps to the listener.
 */
package com.pspdfkit.internal.views.outline.embed

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.ComposeViewUtil
import com.pspdfkit.internal.utilities.ContextStrings
import com.pspdfkit.internal.views.outline.OutlineListView
import io.nutrient.presentation.utils.viewmodel.viewModelFactory

/**
 * OutlineListView implementation that displays a list of Embedded Files.
 */
internal class EmbeddedFilesListView(
    context: Context,
    private val onItemTappedListener: OutlineListView.OnItemTappedListener<EmbeddedFile>,
) : OutlineListView<EmbeddedFile>(context) {

    /**
     * This is declared above init so it is set before the composable reads it. The store is keyed
     * by this view's hashCode, so each instance gets its own entry. The context must be a
     * ComponentActivity.
     */
    private val viewModel: EmbeddedFilesViewModel = ViewModelProvider(
        context as ComponentActivity,
        viewModelFactory { createViewModel() },
    ).get(hashCode().toString(), EmbeddedFilesViewModel::class.java)

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_embedded_documents

    override fun getTitle(): String = ContextStrings.getString(context, R.string.pspdf__embedded)

    init {
        addView(
            ComposeViewUtil.createComposeView(context).apply {
                setContent {
                    // Each new state emitted by the flow recomposes the list.
                    val state = viewModel.state.collectAsState().value
                    // A tap passes this view and the tapped file to the listener.
                    EmbeddedFilesList(
                        state = state,
                        onClick = { onItemTappedListener.onItemTapped(this@EmbeddedFilesListView, it) },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            },
        )
    }

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // A null document gives a null provider, so a null file list is stored. The configuration
        // is ignored.
        viewModel.loadEmbeddedFiles(document?.embeddedFilesProvider, includeFileAnnotation = true)
    }

    override fun applyTheme(themeConfiguration: OutlineViewStyle?) {
        // The style applies on the next recomposition.
        viewModel.updateTheme(themeConfiguration)
    }

    companion object {
        private fun createViewModel(): EmbeddedFilesViewModel = EmbeddedFilesViewModel()
    }
}
