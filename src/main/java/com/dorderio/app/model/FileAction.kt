package com.dorderio.app.model

/**
 * What the user can do next about a file being downloaded, imported or converted; shown as the
 * action button of its status and notification. The conversions share their names with
 * PdfConvertService.Action.
 */
enum class FileAction {
    OPEN,
    EDIT,
    CONTINUE,
    CANCEL,
    RETRY,
    CONTACT,
    UPGRADE,
    UPGRADE_PROCESSING,
    BUY_CREDITS,
    ENTER_PASSWORD,
    REENTER_PASSWORD,
    REPLACE_MISSING_FONTS,
    UPLOAD_AGAIN,
    UPLOAD_OTHER,
    SPLIT_PDF,
    MERGE_PDF,
    SHRINK_PDF,
    PDF_TO_JPG,
    PDF_TO_PNG,
    PDF_TO_DOC
}
