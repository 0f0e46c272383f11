package com.dorderio.core.base

import java.io.File

/** The program's cache folder, which Android may clear when space runs low. */
val cacheDir: File get() = appContext.cacheDir

fun cacheDir(): File = cacheDir

val cacheFolder: File get() = cacheDir

/** The program's own private files folder. */
val filesDir: File get() = appContext.filesDir

fun filesDirectory(): File = filesDir

/** Where the program keeps the user's working files. */
fun appStorageDir(): File = storageDir
