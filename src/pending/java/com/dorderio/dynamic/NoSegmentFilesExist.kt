package com.dorderio.dynamic

// True when the project has no parts or none of their local files exists
internal fun VideoEditorActivity.noSegmentFilesExist() = project.videoParts().let { parts ->
     parts.isEmpty() || parts.all { it.localFile()?.exists() != true }
}
