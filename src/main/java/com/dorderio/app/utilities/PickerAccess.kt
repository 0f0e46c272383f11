package com.dorderio.app.utilities

// What the media pickers offer the signed-in user, from the account data that the back-end last
// sent; each answers "not offered" when nothing is stored.

/** True when the user may search and use the stock images (the pickers' "Stock" page). */
fun canUseStock(): Boolean = AccountPermissions.canUseImages()

/** True when the user belongs to a workspace, whose assets the pickers offer beside his own. */
fun hasCompanyAssets(): Boolean = hasCompany()

/** True when the user's workspace keeps him from uploading images of his own. */
fun isUploadsDisabled(): Boolean = isCompanyMember() && !hasPermission("images_upload")

/** True when the account's features hide the search box over the brand kit's pages. */
fun hidesBrandKitSearch(): Boolean = storedAccount?.optJSONObject("features").hasFlag("hide_brand_kit_search")
