// Stand-in for the PDF SDK's viewer setting ThemeMode: the values the program uses.
package com.pspdfkit.configuration.theming;

public enum ThemeMode { DEFAULT, NIGHT }
