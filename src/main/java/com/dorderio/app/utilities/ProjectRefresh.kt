package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Project

/** Reads the project [projectId] from the back-end again, as [fetchProject] does, and hands it to [callback]. */
fun refreshProject(activity: FragmentActivity?, projectId: String, callback: (Project?) -> Unit) =
    fetchProject(activity, projectId, callback)
