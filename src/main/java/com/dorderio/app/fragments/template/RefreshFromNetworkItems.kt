/*
 * Shows network-fetched items by passing the list to setFilteredItems unchanged.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.ListItem

internal fun TemplateSection.refreshFromNetworkItems(items: List<ListItem>) {
    setFilteredItems(items)
}
