/*
 * Six values naming where a photo pick starts: library or editor targets.
 */
package com.dorderio.app.activity;

public enum PhotoPickingFlow {
    LIBRARY_IMAGE,
    LIBRARY_BACKGROUND,
    LIBRARY_LOGO,
    LIBRARY_ICON,
    EDITOR_IMAGE,
    EDITOR_BACKGROUND
}
