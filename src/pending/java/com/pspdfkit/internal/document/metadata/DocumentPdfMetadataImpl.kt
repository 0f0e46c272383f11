/*
 * Gives read and write access to a PDF document's standard metadata fields and to arbitrary keys.
 * The named getters read the cached string map, while get and getMetadata query the native handle
 * directly. Every write goes through set. It rejects read-only documents, stores the value
 * natively, copies the eight standard keys into the cached map so the getters see the change, and
 * marks the object dirty. Date and keyword fields are converted to and from PDF strings on the
 * way.
 */
package com.pspdfkit.internal.document.metadata

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.document.DocumentValueConverter
import com.pspdfkit.internal.jni.NativeDateUtilities
import com.pspdfkit.internal.model.InternalPdfDocument
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

internal class DocumentPdfMetadataImpl constructor(document: InternalPdfDocument, canEdit: Boolean) :
    BaseDocumentMetadata(document, canEdit), DocumentPdfMetadata {

    /**
     * Reads the value from the native PDF metadata on every call, not from the cached string map
     * used by the named getters.
     */
    override fun get(key: String): PdfValue? =
        DocumentValueConverter.toPdfValue(nativeMetadata.getFromPDF(key, /*flags*/ 0))

    /**
     * Gets the author of the document.
     *
     * @return A String representing the author, or `null` if the metadata field is absent.
     */
    override fun getAuthor(): String? = metadata["Author"]

    /**
     * The stored value is a PDF date string; it is parsed only when present, so a missing field
     * yields null.
     */
    override fun getCreationDate(): Date? =
        metadata["CreationDate"]?.let(NativeDateUtilities::stringToPdfDate)

    override fun getCreator(): String? = metadata["Creator"]

    override fun getKeywords(): List<String>? {
        // Keywords are comma separated key words.
        val keywords = metadata["Keywords"] ?: return null
        val keywordsList = ArrayList<String>()

        // Splits on commas with any surrounding whitespace, so "a, b ,c" becomes a, b and c; empty
        // pieces, such as one between two adjacent commas, are skipped.
        keywords.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
            // Skip empty entries.
            if (!TextUtils.isEmpty(it)) {
                keywordsList.add(it)
            }
        }
        // A stored value made only of separators, such as " , ", still returns an empty list here;
        // only an empty stored string gives null.
        if (keywords.isNotEmpty()) {
            return keywordsList
        }
        return null
    }

    override fun getMetadata(): Map<String, PdfValue> {
        val result: HashMap<String, PdfValue>
        synchronized(this) {
            result = HashMap()
            // Collects every top-level key from the native PDF metadata and keeps only those whose
            // value the converter turns into a non-null PdfValue; the lock keeps a concurrent set
            // from interleaving.
            nativeMetadata.getTopLevelKeysFromPDF(/*flags*/ 0)
                .forEach { key ->
                    DocumentValueConverter.toPdfValue(nativeMetadata.getFromPDF(key, /*flags*/ 0))?.let { result[key] = it }
                }
        }
        return result
    }

    override fun getModificationDate(): Date? =
        metadata["ModDate"]?.let(NativeDateUtilities::stringToPdfDate)

    override fun getProducer(): String? = metadata["Producer"]

    override fun getSubject(): String? = metadata["Subject"]

    override fun getTitle(): String? = metadata["Title"]

    override fun set(key: String, value: PdfValue?) {
        if (!canEdit) throw UnsupportedOperationException("Document metadata are read-only!")
        synchronized(this) {
            nativeMetadata.setInPDF(key, DocumentValueConverter.fromPdfValue(value), /*flags*/ 0)
            // Only the standard keys are mirrored into the cached map that the named getters read;
            // other keys are written to the native metadata alone.
            if (key in standardKeys) {
                if (value == null) {
                    metadata.remove(key)
                } else {
                    // The cached map holds the value's string form, so getters such as getTitle
                    // return it as is.
                    metadata[key] = value.string
                }
            }
            // Mark that there are potentially unsaved changes.
            setDirty(true)
        }
    }

    override fun setAuthor(author: String?) {
        set("Author", author?.let { PdfValue(it) })
    }

    /**
     * Dates are written as PDF date strings, the same form getCreationDate parses back.
     */
    override fun setCreationDate(creationDate: Date?) {
        if (creationDate == null) {
            set("CreationDate", null)
        } else {
            set("CreationDate", PdfValue(NativeDateUtilities.pdfDateToString(creationDate)))
        }
    }

    override fun setCreator(creator: String?) {
        set("Creator", creator?.let { PdfValue(it) })
    }

    /**
     * A null or empty list clears the field; otherwise non-empty entries are joined with commas,
     * so [a, b] is stored as "a,b".
     */
    override fun setKeywords(keywords: List<String>?) {
        if (keywords != null && keywords.isNotEmpty()) {
            // Keywords are comma separated key words.
            val keywordsString = StringBuilder()
            val keywordsListSize = keywords.size
            for (i in 0 until keywordsListSize) {
                // Skip empty keywords.
                if (TextUtils.isEmpty(keywords[i])) {
                    continue
                }
                keywordsString.append(keywords[i])
                // The separator depends only on the index, so it follows every written entry
                // except the one at the last position of the list.
                if (i < (keywords.size - 1)) {
                    keywordsString.append(",")
                }
            }
            set("Keywords", PdfValue(keywordsString.toString()))
        } else {
            set("Keywords", null)
        }
    }

    override fun setModificationDate(modificationDate: Date?) {
        if (modificationDate == null) {
            set("ModDate", null)
        } else {
            set("ModDate", PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)))
        }
    }

    override fun setProducer(producer: String?) {
        set("Producer", producer?.let { PdfValue(it) })
    }

    override fun setSubject(subject: String?) {
        set("Subject", subject?.let { PdfValue(it) })
    }

    override fun setTitle(title: String?) {
        set("Title", title?.let { PdfValue(it) })
    }

    companion object {

        /**
         * Keys that set mirrors into the cached string map; these are the fields the named getters
         * and setters use.
         */
        private val standardKeys = listOf(
            "Title",
            "Author",
            "Subject",
            "Keywords",
            "Creator",
            "Producer",
            "CreationDate",
            "ModDate"
        )
    }
}
