package com.dorderio.app.fragments

import com.dorderio.app.model.FileAction
import com.dorderio.app.network.PdfConvertService

/** Whether the action comes with the Basic and Plus plans: the ones that can also run on the device. */
val PdfConvertService.Action.isBasic: Boolean get() = canHandleOffline

/** The convert action that shares its name with [fileAction], if any. */
fun PdfConvertService.Action.Companion.forFileAction(fileAction: FileAction): PdfConvertService.Action? =
    PdfConvertService.Action.values().firstOrNull { it.name == fileAction.name }

/** The title shown while the user picks the files for the action: the action's own title. */
val PdfConvertService.Action.selectionTitle: String get() = convertTitle
