package com.dorderio.app.utilities

import android.support.v7.app.AlertDialog
import m.a.a.a.a.g_2
import m.a.a.a_2

object ShowErrorOkAlert : (a_2<AlertDialog>) -> Unit {
    /**
     * Throws ClassCastException if b is not a g_2 at runtime.
     */
    override fun invoke(b: a_2<AlertDialog>) {
        (b as g_2).c(android.R.string.ok, ShowErrorOkListener)
    }
}
