/*
 * Lets the user rename a project. The name field is filled from the project read out of the intent
 * extras. When the screen finishes, a changed name is stored through cacheProject with notify set.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.readProject
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R

/** The settings of the project in "argProject": its name, kept and sent to the back-end when the user leaves. */
class ProjectSettingsActivity : ContainerActivity() {

    private lateinit var project: Project

    private val nameEditText: EditText? get() = findViewById(R.id.etProjectName)

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        // If no project can be read from the extras, a default Project() is used so the screen
        // still opens.
        project = intent.extras.readProject() ?: Project()
        supportActionBar?.setTitle(R.string.settings)

        layoutInflater.inflate(R.layout.activity_project_settings, findViewById<ViewGroup>(R.id.container), true)
        // The text is set only on a fresh start, because after recreation the EditText restores
        // its own text, which may hold unsaved edits.
        if (savedInstanceState == null)
            nameEditText?.setText(project.title)
    }

    override fun finish() {
        val name = nameEditText?.text?.toString()?.trim()
        // A blank name, or one equal to the title after trimming, stores nothing; for example "
        // Flyer " on a project titled "Flyer" leaves it as is.
        if (!name.isNullOrEmpty() && name != project.title) {
            project.title = name
            cacheProject(project, notify = true)
        }
        super.finish()
    }
}
