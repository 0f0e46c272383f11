package com.dorderio.core.base

/** A kind of item that has a name to show, alone and for many of it. */
interface Labeled {
    fun getLabel(): String

    /** The word for many items of this kind: "logos" for "Logo". */
    fun getPluralName(): String = getLabel().lowercase(appLocale) + "s"
}
