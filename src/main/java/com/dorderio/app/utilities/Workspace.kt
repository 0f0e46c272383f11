package com.dorderio.app.utilities

/** True when the user has a company workspace beside his own assets. */
fun hasWorkspace(): Boolean = isCompanyWorkspace()

/** True when the user's company workspace is on a business plan. */
fun hasBusinessWorkspace(): Boolean = hasWorkspace() && currentCompany?.isBusiness == true

/** True when the user may set up a workspace of his own: signed in and in no company yet. */
fun canCreateWorkspace(): Boolean = isUserSignedIn() && !isCompanyMember()
