package com.dorderio.app.utilities

/** The tools that the app's dynamic part (com.dorderio.dynamic) lends to the rest of the app. */
interface DynamicUtilities
