package com.dorderio.app.activity;

/**
 * What a media picker was opened for. The flow travels by its name, and the first six constants
 * keep the order of {@link PhotoPickingFlow}.
 */
public enum MediaPickingFlow {
    LIBRARY_IMAGE,
    LIBRARY_BACKGROUND,
    LIBRARY_LOGO,
    LIBRARY_ICON,
    EDITOR_IMAGE,
    EDITOR_BACKGROUND,
    LIBRARY_IMAGE_FOR_VIDEO,
    EDITOR_IMAGE_FOR_VIDEO,
    IMAGE_FOR_VIDEO,
    EDITOR_VIDEO,
    VIDEO,
    ADD_IMAGE,
    CONVERT_IMAGE,
    REMOVE_BACKGROUND,
    QR_IMAGE,
    QR_LOGO,
    EDITOR_QR_LOGO,
    LIBRARY_VIDEO
}
