package com.dorderio.app.utilities

import com.dorderio.app.BottomTab
import com.dorderio.app.model.Company
import com.dorderio.app.network.ConfigRepository

// What the getting-started cards (model/GetStartedAction) offer the signed-in user, from the
// account data that the back-end last sent and the app's config; each answers "not offered" when
// nothing is stored.

/** The company that the user works in; an empty one for a user of no company. */
fun getCompany(): Company = currentCompany ?: Company()

/** True when the images tab is shown, where the stock images are searched. */
val isImagesEnabled: Boolean get() = BottomTab.IMAGES.availability() && canUseStock()

/** True when the account may schedule posts. */
val isScheduleEnabled: Boolean get() = hasSchedulerAccess()

/** True when the user may invite members to his team. */
val isTeamEnabled: Boolean get() = canInviteMembers()

/** True when the account may edit PDF files. */
val isPdfEnabled: Boolean get() = canEditPdf()

/** True when the account has the free stock images only, not those of Shutterstock. */
val isStockImagesLimited: Boolean get() = !hasShutterstock()

/**
 * How many millions of stock images the account may use, as the app config counts them
 * ("stock_images": "free" and "shutterstock"): with Shutterstock's when [withShutterstock]; 0 when
 * the config names none.
 */
fun countStockImages(withShutterstock: Boolean): Int =
    ConfigRepository.stored()?.optJSONObject("stock_images")?.optInt(if (withShutterstock) "shutterstock" else "free", 0) ?: 0
