package com.dorderio.app.utilities

import android.os.Bundle
import com.dorderio.app.model.Project

/** The project that these arguments carry as JSON under "argProject"; null when they carry none. */
fun Bundle?.getProject(): Project? = this?.getString("argProject")?.let { Project.fromJson(it, usagePrefs) }

fun Bundle?.getProjectArg(): Project? = getProject()
