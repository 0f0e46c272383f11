/*
 * Holds what is selected or active in the document view (annotation tool and variant, selected
 * annotations, a form element, a text selection and a content-editing page index) in a form that
 * can be written to a Parcel. Live annotations and the form element's annotation are wrapped in
 * AnnotationLoader objects at construction, so restoring them needs a document: loadAnnotations
 * and loadFormElement take one and resolve the loaders reactively. FormElementMapper is the step
 * that turns a loaded annotation into its form element, through fetchFormElement.
 */
package com.pspdfkit.internal.views.document;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.PdfFeatureRegistry;
import com.pspdfkit.internal.annotations.AnnotationLoader;
import com.pspdfkit.internal.contentediting.PageIndexParcelable;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import id.FunctionMapper;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.maybe.l_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nd.ReactiveFactory;

public class AnnotationSelectionState implements Parcelable {
    public static final Parcelable.Creator<AnnotationSelectionState> CREATOR = new Parcelable.Creator<AnnotationSelectionState>() {
        @Override
        public AnnotationSelectionState createFromParcel(Parcel parcel) {
            return new AnnotationSelectionState(parcel);
        }

        @Override
        public AnnotationSelectionState[] newArray(int size) {
            return new AnnotationSelectionState[size];
        }
    };
    /**
     * Keeps the order of the list given to the constructor; empty when nothing was selected, which
     * loadAnnotations checks to skip any loading.
     */
    @NonNull
    private final List<AnnotationLoader> annotations;
    @Nullable
    private final PageIndexParcelable contentEditingSession;
    /**
     * Holds a loader for the form element's annotation, not the form element itself;
     * loadFormElement turns it back into a FormElement.
     */
    @Nullable
    private final AnnotationLoader formElement;
    @Nullable
    private final TextSelection textSelection;
    @Nullable
    private final AnnotationTool tool;
    @Nullable
    private final AnnotationToolVariant variant;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wraps each annotation, and the form element's annotation, in a new AnnotationLoader; the
     * tool, variant, text selection and page index are kept as given.
     */
    public AnnotationSelectionState(@Nullable AnnotationTool annotationTool, @Nullable AnnotationToolVariant annotationToolVariant, @NonNull List<Annotation> list, @Nullable FormElement formElement, @Nullable TextSelection textSelection, @Nullable PageIndexParcelable pageIndexParcelable) {
        this.tool = annotationTool;
        this.variant = annotationToolVariant;
        this.formElement = formElement != null ? new AnnotationLoader(formElement.getAnnotation()) : null;
        this.textSelection = textSelection;
        this.annotations = new ArrayList<>(list.size());
        for (Annotation annotation : list) {
            this.annotations.add(new AnnotationLoader(annotation));
        }
        this.contentEditingSession = pageIndexParcelable;
    }

    @Nullable
    public AnnotationTool getTool() {
        return this.tool;
    }

    @Nullable
    public TextSelection getTextSelection() {
        return this.textSelection;
    }

    public boolean hasAnnotations() {
        return !this.annotations.isEmpty();
    }

    public boolean hasFormElement() {
        return this.formElement != null;
    }

    /**
     * The write order here must match the read order in the Parcel constructor, field by field;
     * reordering either side makes later fields read the wrong data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        AnnotationTool annotationTool = this.tool;
        // The tool is stored by enum constant name, with a null string for no tool, so renaming a
        // constant breaks restoring older parcels.
        parcel.writeString(annotationTool == null ? null : annotationTool.name());
        parcel.writeParcelable(this.variant, 0);
        parcel.writeTypedList(this.annotations);
        parcel.writeParcelable(this.formElement, flags);
        parcel.writeParcelable(this.textSelection, flags);
        parcel.writeParcelable(this.contentEditingSession, flags);
    }

    /**
     * An empty selection returns an empty list at once without touching the scheduler or the
     * document; otherwise each stored loader goes through resolveAnnotationElement with the given
     * document.
     */
    @NonNull
    public Single<List<Annotation>> loadAnnotations(@Nullable final InternalPdfDocument internalPdfDocument) {
        if (this.annotations.isEmpty()) {
            return Single.N0(Collections.emptyList());
        }
        return Observable.fromIterable(this.annotations).h6(PdfFeatureRegistry.getSchedulerProvider().getScheduler()).G2(new FunctionMapper() {
            @Override
            public final Object apply(Object obj) {
                return AnnotationSelectionState.resolveAnnotationElement(internalPdfDocument, (AnnotationLoader) obj);
            }
        }, false).B7(16);
    }

    @Nullable
    public AnnotationToolVariant getVariant() {
        return this.variant;
    }

    @Nullable
    public PageIndexParcelable getContentEditingSession() {
        return this.contentEditingSession;
    }

    /**
     * Without a document nothing can be loaded, so it returns the same fallback source that
     * loadFormElement and fetchFormElement use.
     */
    private static MaybeSource resolveAnnotationElement(InternalPdfDocument internalPdfDocument, AnnotationLoader annotationLoader) {
        return internalPdfDocument == null ? ReactiveFactory.onAssembly(l_2.a) : annotationLoader.loadAnnotation(internalPdfDocument);
    }

    /**
     * Both a stored form loader and a document are needed; the loaded annotation is then mapped
     * through FormElementMapper, which calls fetchFormElement.
     */
    @NonNull
    public Maybe<FormElement> loadFormElement(@Nullable InternalPdfDocument internalPdfDocument) {
        AnnotationLoader annotationLoader = this.formElement;
        if (annotationLoader != null && internalPdfDocument != null) {
            return annotationLoader.loadAnnotation(internalPdfDocument).s0(new FormElementMapper(0));
        }
        return ReactiveFactory.onAssembly(l_2.a);
    }

    /**
     * Only WIDGET annotations are cast and asked for their form element; every other type gets the
     * fallback source.
     */
    public static MaybeSource fetchFormElement(Annotation annotation) {
        return annotation.getType() == AnnotationType.WIDGET ? ((WidgetAnnotation) annotation).getFormElementAsync() : ReactiveFactory.onAssembly(l_2.a);
    }

    public AnnotationSelectionState(Parcel parcel) {
        String readString = parcel.readString();
        // AnnotationTool.valueOf throws IllegalArgumentException if the stored name no longer
        // matches a constant.
        this.tool = readString == null ? null : AnnotationTool.valueOf(readString);
        this.variant = (AnnotationToolVariant) parcel.readParcelable(AnnotationToolVariant.class.getClassLoader());
        this.annotations = parcel.createTypedArrayList(AnnotationLoader.CREATOR);
        this.formElement = (AnnotationLoader) parcel.readParcelable(AnnotationLoader.class.getClassLoader());
        this.textSelection = (TextSelection) parcel.readParcelable(TextSelection.class.getClassLoader());
        this.contentEditingSession = (PageIndexParcelable) parcel.readParcelable(PageIndexParcelable.class.getClassLoader());
    }
}
