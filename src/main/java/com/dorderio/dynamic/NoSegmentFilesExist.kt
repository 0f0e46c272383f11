package com.dorderio.dynamic

// True when the project has no parts or none of their local files exists
internal fun VideoEditorActivity.noSegmentFilesExist() = project.pages.filter { it.isVideo }.let { parts ->
     parts.isEmpty() || parts.all { it.getFile()?.exists() != true }
}
