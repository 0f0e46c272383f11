// Stand-in for the PDF SDK's document permissions: what a saved document lets its reader do.
package com.pspdfkit.document;

public enum DocumentPermissions {
    PRINTING,
    MODIFICATION,
    EXTRACT,
    ANNOTATIONS_AND_FORMS
}
