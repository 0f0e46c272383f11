package com.dorderio.app.utilities

import android.content.Intent
import android.os.Bundle
import com.dorderio.app.model.Project
import org.json.JSONObject

/** The project that [args] carry under "argProject"; null when they carry none. */
fun projectFrom(args: Bundle?): Project? = args.getProject()

/** The project that this intent carries under "argProject"; null when it carries none. */
val Intent.projectFrom: Project? get() = extras.getProject()

/** The project that was open when this intent was made, carried under "argProject". */
val Intent.openedProject: Project? get() = extras.getProject()

fun Intent.projectExtra(): Project? = extras.getProject()

fun Bundle?.readProject(): Project? = getProject()

fun Bundle?.projectFromArguments(): Project? = getProject()

fun Bundle?.toProject(): Project? = getProject()

/** The project in this JSON, or null (logged) when it can't be read. */
fun JSONObject.parseProject(): Project? = try {
    Project.fromJson(toString(), usagePrefs)
} catch (e: RuntimeException) {
    Logger.log("Could not read project: ${e.message}")
    null
}

@JvmName("parseProjectJson")
fun parseProject(json: JSONObject): Project? = json.parseProject()
