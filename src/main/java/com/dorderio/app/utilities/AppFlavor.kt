package com.dorderio.app.utilities

import com.dorderio.core.base.appContext
import com.solrelix.dorderio.R

/** The build flavour the app was made as, from its resources. */
val flavorName: String get() = appContext.getString(R.string.build_flavor)

/** The flavour the back-end is told of in the "flavour" cookie; empty for the main app. */
val cookieFlavour: String get() = flavorName.takeIf { it != "dorderio" }.orEmpty()

/** The app's name as the back-end's "app_name" cookie gives it. */
val appNameCookie: String get() = appContext.getString(R.string.app_name_cookie)

/** The app is the video editor flavour. */
val isVideoEditorApp: Boolean get() = flavorName.contains("video")
