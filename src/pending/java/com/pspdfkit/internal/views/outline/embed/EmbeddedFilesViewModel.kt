/*
 * Holds the embedded-files list state in one StateFlow that the list view collects. Loading runs
 * in a coroutine tied to the view model's lifetime, while the theme changes at once. Both update
 * by copying, so neither clears the other's field.
 */
package com.pspdfkit.internal.views.outline.embed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the embedded files list.
 */
internal class EmbeddedFilesViewModel : ViewModel() {

    /**
     * The list renders empty until the first load.
     */
    private val mutableState: MutableStateFlow<EmbeddedFilesState> = MutableStateFlow(EmbeddedFilesState())

    val state: StateFlow<EmbeddedFilesState> = mutableState.asStateFlow()

    /**
     * Loads the embedded files from the provider in the view model scope and updates the state.
     */
    fun loadEmbeddedFiles(provider: EmbeddedFilesProvider?, includeFileAnnotation: Boolean) {
        viewModelScope.launch {
            // A null provider yields null, which replaces any earlier list.
            val embeddedFiles = provider?.getEmbeddedFiles(includeFileAnnotation)
            mutableState.update { state ->
                state.copy(
                    embeddedFiles = embeddedFiles,
                )
            }
        }
    }

    fun updateTheme(themeConfiguration: OutlineViewStyle?) {
        mutableState.update { state ->
            state.copy(themeConfiguration = themeConfiguration)
        }
    }
}
