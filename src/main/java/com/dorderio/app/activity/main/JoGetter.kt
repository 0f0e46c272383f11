/*
 * Property reference to BrandKitAsset.jo; get casts its receiver, so any other type throws
 * ClassCastException.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.BrandKitAsset
import kotlin.jvm.internal.PropertyReference1Impl

internal object JoGetter : PropertyReference1Impl(BrandKitAsset::class.java, "jo", "getJo()Lorg/json/JSONObject;", 0) {
    override fun get(receiver: Any?) = (receiver as BrandKitAsset).jo
}
