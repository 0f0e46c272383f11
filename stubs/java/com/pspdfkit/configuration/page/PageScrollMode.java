// Stand-in for the PDF SDK's viewer setting PageScrollMode: the values the program uses.
package com.pspdfkit.configuration.page;

public enum PageScrollMode { PER_PAGE, CONTINUOUS }
