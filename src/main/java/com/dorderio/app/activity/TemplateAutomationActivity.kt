package com.dorderio.app.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.Folder
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.apiServer
import com.dorderio.app.utilities.toJsonRequestBody
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.core.util.intentFor
import com.solrelix.dorderio.R
import org.json.JSONObject

/**
 * Makes a design from a template automatically: the back-end fills the template "TEMPLATE_ID" (of
 * the template group "CAMPAIGN_ID") in with the user's own data, in the folder that he has open, and
 * the design opens in the editor. Progress shows meanwhile; a failure is told and the screen closes.
 */
class TemplateAutomationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_automation)
        if (savedInstanceState == null) automate()
    }

    private fun automate() {
        val params = JSONObject()
            .put("template", intent.getLongExtra("TEMPLATE_ID", 0L))
            .put("replace_placeholders", true)
        intent.getStringExtra("CAMPAIGN_ID")?.let { params.put("campaign", it) }
        val folderId = Folder.currentId()
        if (folderId != 0L) params.put("folder", folderId)

        FirestarterK<Project>(
            this,
            "brand/companies/%s/designs".format(userCompanyId()),
            params.toJsonRequestBody(),
            apiServer(),
            showErrors = true,
            onResult = { response ->
                val project = response.result
                if (project != null)
                    startActivity(intentFor<DesignEditorActivity>("argProjectId" to project.id, "argProject" to project.toJsonString()))
                finish()
            }
        )
    }
}
