package com.pspdfkit.internal.views.document;

import com.pspdfkit.annotations.Annotation;

import id.FunctionMapper;

public final class FormElementMapper implements FunctionMapper {
    public FormElementMapper() {}

    @Override
    public final Object apply(Object obj) {
        // Non-widget annotations yield no form element; fetchFormElement does the type check.
        return AnnotationSelectionState.fetchFormElement((Annotation) obj);
    }

    // The argument is ignored; this overload only exists for callers that pass one.
    public FormElementMapper(int ignored) {}
}
