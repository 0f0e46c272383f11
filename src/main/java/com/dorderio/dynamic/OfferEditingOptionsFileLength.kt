/*
 * Gives the project file's size in bytes; File.length returns 0 when the file is missing.
 */
package com.dorderio.dynamic

import java.io.File

val PspdfCoordinator.offerEditingOptionsFileLength: Long
    get() = File(project.filePath()).length()
