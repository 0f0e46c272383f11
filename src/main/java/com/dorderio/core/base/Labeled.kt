package com.dorderio.core.base

/** A kind of item that has a name to show. */
interface Labeled {
    fun getLabel(): String
}
