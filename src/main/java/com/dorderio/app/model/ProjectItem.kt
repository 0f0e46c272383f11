package com.dorderio.app.model

/**
 * A row of the projects lists: a [Project], or another row that the lists place among projects.
 */
interface ProjectItem
