package com.dorderio.app.model

import com.dorderio.core.base.gson

/**
 * A row of the projects lists: a [Project], or another row that the lists place among projects.
 */
interface ProjectItem {
    /** The row as JSON, the form in which it is handed to other screens as an argument. */
    fun toJsonString(): String = gson.toJson(this)
}
