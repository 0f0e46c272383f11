// Stand-in for the PDF SDK's viewer setting PageLayoutMode: the values the program uses.
package com.pspdfkit.configuration.page;

public enum PageLayoutMode { SINGLE, DOUBLE, AUTO }
