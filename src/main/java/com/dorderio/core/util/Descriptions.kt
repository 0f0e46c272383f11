package com.dorderio.core.util

/** The content description of the item that [value] stands for, by which talkback and tests find it: its key. */
fun contentDescriptionFor(value: Enum<*>): String = value.key

/** The project as JSON, to go with an error report about it. */
fun describeProject(project: Any): String = project.toJson()
