// Stand-in for the PDF SDK's annotation types: the ones the program names.
package com.pspdfkit.annotations;

public enum AnnotationType { INK, NOTE, HIGHLIGHT, FREETEXT, STAMP, LINK, REDACT, WIDGET }
