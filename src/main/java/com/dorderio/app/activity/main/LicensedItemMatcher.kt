/*
 * Predicate over license map entries that holds when the entry's value has the given item's
 * licenseId.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable

internal class LicensedItemMatcher(private val licensedItem: Licenseable) : Function1<Map.Entry<String, Licenseable>, Boolean> {
    override fun invoke(p1: Map.Entry<String, Licenseable>) = p1.value.licenseId == licensedItem.licenseId
}
