/*
 * Gives a ConvertFiles its PDF folder, or null when no activity is attached.
 */
package com.dorderio.app.fragments

import com.dorderio.app.utilities.pdfFolder
import java.io.File

fun ConvertFiles.getFolder(): File? = activity?.pdfFolder()
