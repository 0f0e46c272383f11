package com.dorderio.app

import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.isProduction

/** What kind of build this is and which back-end it talks to. */
object AppFlags {
    /** A build for the store, not a debug build. */
    val isReleaseBuild: Boolean get() = !Dorderio.isDebugBuild

    /** The app talks to the live back-end. */
    val isProductionServer: Boolean get() = Constants.isProduction
}
