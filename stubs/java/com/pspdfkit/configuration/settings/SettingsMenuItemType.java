// Stand-in for the PDF SDK's viewer setting SettingsMenuItemType: the values the program uses.
package com.pspdfkit.configuration.settings;

public enum SettingsMenuItemType { PAGE_TRANSITION, PAGE_LAYOUT, SCROLL_DIRECTION, THEME, SCREEN_AWAKE }
