package com.pspdfkit.internal.documentinfo

import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup

/**
 * Represents the state object used by the document info view.
 */
internal data class DocumentInfoState(
    val isReadOnly: Boolean = true,
    val list: List<DocumentInfoGroup> = emptyList(),
    val isInEditingMode: Boolean = false,
    val savedFailed: Boolean = false
)
