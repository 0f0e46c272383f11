/*
 * Holds the playback or recording state of a sound annotation so that it can survive through a
 * Parcel. The annotation is not stored directly; it is kept in an AnnotationLoader and fetched
 * again from a document. The boolean flags and the offset are written after the loader and are
 * read back in the same order.
 */
package com.pspdfkit.internal.audio

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.AnnotationLoader
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.c0_2

internal class SoundAnnotationState : Parcelable {
    private val annotationHolder: AnnotationLoader
    val isRecording: Boolean
    val isResumed: Boolean
    val offsetMs: Int

    companion object CREATOR : Parcelable.Creator<SoundAnnotationState> {
        /**
         * The private constructor uses the readParcelable overload that takes a class, which
         * exists only from API 33.
         */
        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        override fun createFromParcel(parcel: Parcel): SoundAnnotationState = SoundAnnotationState(parcel)

        override fun newArray(size: Int): Array<SoundAnnotationState?> = arrayOfNulls(size)
    }

    constructor(
        annotation: SoundAnnotation,
        isRecording: Boolean = false,
        isResumed: Boolean = false,
        offsetMs: Int = 0,
    ) {
        annotationHolder = AnnotationLoader(annotation)
        this.isRecording = isRecording
        this.isResumed = isResumed
        this.offsetMs = offsetMs
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private constructor(parcel: Parcel) {
        // If the parcel holds null at this position, the !! operator throws a
        // NullPointerException.
        annotationHolder = parcel.readParcelable<AnnotationLoader>(AnnotationLoader::class.java.classLoader, AnnotationLoader::class.java)!!
        // Same order as in writeToParcel: resumed flag first, then recording flag.
        isResumed = parcel.readByte() != 0.toByte()
        isRecording = parcel.readByte() != 0.toByte()
        offsetMs = parcel.readInt()
    }

    /**
     * The annotation is loaded from the given document, tested with a lambda for type SOUND, and
     * passed on as SoundAnnotation.
     */
    fun observeSoundAnnotation(document: InternalPdfDocument): c0_2<SoundAnnotation> =
        annotationHolder
            .loadAnnotation(document)
            .r0 { it.type == AnnotationType.SOUND }
            .o(SoundAnnotation::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotationHolder, 0)
        dest.writeByte((if (isResumed) 1 else 0).toByte())
        dest.writeByte((if (isRecording) 1 else 0).toByte())
        // New fields must be added at the same position here and in the parcel constructor,
        // because the fields are read back purely by their order.
        dest.writeInt(offsetMs)
    }
}
