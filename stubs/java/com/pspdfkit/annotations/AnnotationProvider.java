// Stand-in for the PDF SDK's annotation provider: annotations of a document by type.
package com.pspdfkit.annotations;

import java.util.EnumSet;
import java.util.List;

public interface AnnotationProvider {
    List<Annotation> getAllAnnotationsOfType(EnumSet<AnnotationType> types);
}
