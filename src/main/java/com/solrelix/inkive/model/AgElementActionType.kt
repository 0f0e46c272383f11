/*
 * Lists each editing action that can be applied to a selected element: rotation, stacking order,
 * deselection, text editing, alignment and spacing, flipping, text styling, crop, links, opacity,
 * locking, fill and stroke colors, image handling and grouping.
 */
package com.solrelix.inkive.model

enum class AgElementActionType {



    /**
     * The order of the constants fixes each value's ordinal and the order that values() returns,
     * so inserting or reordering entries shifts both.
     */
    agElementActionRotateLeft,
    agElementActionRotateRight,
    agElementActionBringToFront,
    agElementActionSendToBack,
    agElementActionDeselectAll,
    agElementActionEditText,
    agElementActionDelete,
    agElementActionDuplicate,
    agElementActionJustifyLeft,
    agElementActionJustifyCenter,
    agElementActionJustifyRight,
    agElementActionJustifyFull,
    agElementActionBulletPoints,
    agElementActionFontSize,
    agElementActionLetterSpacing,
    agElementActionCharacterSpacing,
    agElementActionLineSpacing,
    agElementActionWordSpacing,
    agElementActionFlipHorizontal,
    agElementActionFlipVertical,
    agElementActionUnderline,
    agElementActionBold,
    agElementActionItalic,
    agElementActionCrop,
    agElementActionAddLink,
    agElementActionOpacity,
    agElementActionTextFont,
    agElementActionUnlock,
    agElementActionLock,
    agElementActionFillColor,
    agElementActionStickerFillColor1,
    agElementActionStickerFillColor2,
    agElementActionStickerFillColor3,
    agElementActionStickerFillColor4,
    agElementActionStrokeColor,
    agElementActionStroke,
    agElementActionLockImage,
    agElementActionFilters,
    agElementActionConvertToImageBox,
    agElementActionSwapImage,
    agElementActionReplaceImage,
    agElementActionGroup,
    agElementActionUngroup,
}
