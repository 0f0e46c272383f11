/*
 * Gathers the R.id values that the editor and setup screens look up, so they can refer to them
 * through one object.
 */
package com.dorderio.app

import com.solrelix.dorderio.R

/** The view ids of the program's layouts that the editor and the setup screens look up. */
object DorderioIds {
    /**
     * These are plain vals, so each id is copied from R once, when the object is first used, and
     * then stays fixed for the process.
     */
    val bRefresh = R.id.bRefresh
    val bSkip = R.id.bSkip
    val editText = R.id.editText
    val etAddressLine1 = R.id.etAddressLine1
    val etAddressLine2 = R.id.etAddressLine2
    val etCompanyName = R.id.etCompanyName
    val etEmail = R.id.etEmail
    val etLongTagline = R.id.etLongTagline
    val etMediumTagline = R.id.etMediumTagline
    val etPhoneNumber = R.id.etPhoneNumber
    val etShortTagline = R.id.etShortTagline
    val etSize = R.id.etSize
    val etWebsiteUrl = R.id.etWebsiteUrl
    val ivEditorHideKeyboard = R.id.ivEditorHideKeyboard
    val ivEditorShowFont = R.id.ivEditorShowFont
    val llContent = R.id.llContent
    val llEditorActionPerPage = R.id.llEditorActionPerPage
    val llSize = R.id.llSize
    val progressMain = R.id.progressMain
    val rlEditorActionHeader = R.id.rlEditorActionHeader
    val rlEditorActionStatus = R.id.rlEditorActionStatus
    val rlPageNavigation = R.id.rlPageNavigation
    val sbSize = R.id.sbSize
    val tilLongTagline = R.id.tilLongTagline
    val tilMediumTagline = R.id.tilMediumTagline
    val tvEditorActionTitle = R.id.tvEditorActionTitle
}
