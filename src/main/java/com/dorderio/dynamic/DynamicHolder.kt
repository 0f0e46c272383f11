/*
 * Singleton object exposing a nullable reference of type DynamicUtilities.
 */
package com.dorderio.dynamic

import com.dorderio.app.utilities.DynamicUtilities

object DynamicHolder {
    val utilities: DynamicUtilities? = null
}
