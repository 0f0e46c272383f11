// Stand-in for the PDF SDK's annotation: its type.
package com.pspdfkit.annotations;

public abstract class Annotation {
    public abstract AnnotationType getType();
}
