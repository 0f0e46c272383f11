package com.dorderio.app.utilities

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.dorderio.app.model.Project
import com.dorderio.core.base.appContext
import java.io.File

/**
 * The intent that shares the [files] of [project] (content URIs, or paths that go through the app's
 * FileProvider) with [packageName], or with its activity [className] when given. [type] is a MIME
 * type, or a file extension ("jpg") that gives one. The project's title goes along as the subject.
 */
fun shareIntent(project: Project, files: List<Any>, packageName: String?, type: String, className: String? = null): Intent {
    val uris = files.mapTo(ArrayList()) { file ->
        file as? Uri ?: FileProvider.getUriForFile(appContext, "${appContext.packageName}.fileprovider", File(file.toString()))
    }
    val mimeType = if (type.contains('/')) type else mimeTypeFromExtension(type) ?: "application/octet-stream"

    val intent = if (uris.size == 1)
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
    else
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

    intent.type = mimeType
    if (project.title.isNotEmpty())
        intent.putExtra(Intent.EXTRA_SUBJECT, project.title)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    if (packageName != null) {
        if (className != null) intent.setClassName(packageName, className) else intent.setPackage(packageName)
    }
    return intent
}
