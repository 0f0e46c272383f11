package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.core.util.ioDispatcher
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Runs [block] with [project] once its file is at hand (its local file exists, or it has a URL to
 * load it from), else with null.
 */
suspend fun withProject(project: Project, block: suspend (Project?) -> Unit) {
    val available = withContext(ioDispatcher) {
        project.filePath.isNotEmpty() && File(project.filePath).exists() || project.url.isNotEmpty()
    }
    block(if (available) project else null)
}
