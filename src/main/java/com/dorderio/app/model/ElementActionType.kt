package com.dorderio.app.model

/**
 * An action that the editor offers for the selected element, or that a control applies to it.
 */
enum class ElementActionType {
    EditText,
    FontSize,
    TextColor,
    SpacingAll,
    ReplaceImage,
    RemoveBackground,
    Crop,
    Accept,
    Decline,
    Animate,
    Trim,
    Cut,
    Group,
    LayerOrderAll,
    Delete
}
