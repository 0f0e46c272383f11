package com.dorderio.core.base

import java.io.File

/** The program's package name. */
val packageName: String get() = appContext.packageName

/** The folder that holds all of the program's own files, its files and cache among them. */
val rootPath: String get() = appContext.filesDir.parentFile?.absolutePath ?: appContext.filesDir.absolutePath

/** The folder of files that the user keeps: the program's external files, or its own files when there are none. */
val storageDir: File get() = appContext.getExternalFilesDir(null) ?: appContext.filesDir

/** The folder of files that may be dropped at any time. */
fun tempDir(): File = appContext.cacheDir
