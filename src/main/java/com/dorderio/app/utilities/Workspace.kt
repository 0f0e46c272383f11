package com.dorderio.app.utilities

/** True when the user has a company workspace beside his own assets. */
fun hasWorkspace(): Boolean = isCompanyWorkspace()
