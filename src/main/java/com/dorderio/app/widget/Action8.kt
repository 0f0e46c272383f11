/*
 * Requires a printable project plus either isEnterprise(), or a shared project with isLicensed();
 * enterprise mode skips the shared and license checks.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isLicensed
import org.json.JSONObject

internal object Action8 : (Project, JSONObject, Boolean) -> Boolean {
    override fun invoke(project: Project, pageFeatures: JSONObject, conversionInProgress: Boolean): Boolean {
        return (isEnterprise() || (project.isShared() && isLicensed())) && project.isPrintable()
    }
}
