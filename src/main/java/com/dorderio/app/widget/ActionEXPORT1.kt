/*
 * True only for a PDF project while isEnterprise() holds; Action19 and Action20 exclude exactly
 * this case.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isEnterprise
import org.json.JSONObject

internal object ActionEXPORT1 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return project.isPdf() && isEnterprise()
    }
}
