package com.solrelix.inkive.fragments.create

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.utilities.setVisible
import com.solrelix.inkive.widget.MaterialProgressBar

import org.json.JSONObject

internal class ProjectsFetchedHandler(private val fragment: PickProjectFragment) : (JSONObject?) -> Unit {
    override fun invoke(response: JSONObject?) {
        // The progress bar is hidden first, whatever the response is.
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).setVisible(false)

        // Success requires "return" to equal 1, and anything else shows the empty state. A
        // successful but empty list also shows the empty state.
        if (response != null && response.has("return") && response.getInt("return") == 1) {
            val projectData = response.getJSONArray("data")

            if (projectData.length() != 0)
                fragment.loadProjects(projectData)
            else
                fragment.showEmpty()
        } else {
            fragment.showEmpty()
        }
    }
}
