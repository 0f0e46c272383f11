/*
 * Function object that sets a shared BooleanRef flag to false when invoked.
 */
package com.dorderio.dynamic

import kotlin.jvm.internal.Ref

class ResetFlagAction(val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = false
    }
}
