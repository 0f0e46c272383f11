package com.pspdfkit.internal.annotations.actions

/** Holds reference to an annotation. Can be annotation or form field. */
public class AnnotationReference {

    val fieldName: String?

    /**
     * Annotation object number. Relevant only if the annotation doesn't have a [fieldName]. Can be used together with generation number to find and dereference object.
     */
    val objectNumber: Int

    /** Annotation generation number. */
    val generationNumber: Int

    /** Create a annotation reference that references a annotation through it's object number. */
    constructor(objectNumber: Int, generationNumber: Int) :
        this(null, objectNumber, generationNumber)

    /** Create a annotation reference that is represented by a form field name. */
    constructor(fieldName: String) :
        this(fieldName = fieldName, objectNumber = 0, generationNumber = 0)

    /**
     * The field-name constructor passes 0 for both numbers, so such references compare by name
     * alone.
     */
    constructor(fieldName: String?, objectNumber: Int, generationNumber: Int) {
        this.fieldName = fieldName
        this.objectNumber = objectNumber
        this.generationNumber = generationNumber
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnnotationReference) return false

        // Equality and hashCode ignore generationNumber, so references differing only in
        // generation compare equal.
        if (objectNumber != other.objectNumber) return false
        if (fieldName != other.fieldName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = objectNumber
        // For example, objectNumber 5 with a null fieldName gives 31 * 5 + 0 = 155.
        result = 31 * result + (fieldName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // When fieldName is set, the object and generation numbers are not printed.
        return if (fieldName != null) {
            "FormElement(fieldName=$fieldName)"
        } else {
            "Annotation(objectNumber=$objectNumber,generationNumber=$generationNumber)"
        }
    }
}
