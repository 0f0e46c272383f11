package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pdfBoxTools
import org.json.JSONObject

internal object Action12 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        if (project.isPdf()) {
            // The PDF tools are only read here; the result does not depend on them
            pdfBoxTools
        }
        // Always false, for PDF and non-PDF projects alike; page features and conversion flag are
        // ignored.
        return false
    }
}
