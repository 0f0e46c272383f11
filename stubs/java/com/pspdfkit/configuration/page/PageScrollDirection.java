// Stand-in for the PDF SDK's viewer setting PageScrollDirection: the values the program uses.
package com.pspdfkit.configuration.page;

public enum PageScrollDirection { HORIZONTAL, VERTICAL }
