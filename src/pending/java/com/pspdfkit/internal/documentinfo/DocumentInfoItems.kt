/*
 * Builds the document information shown to the user as three groups in a fixed order: content,
 * changes and size. It reads metadata, page binding, page count and file size from the document.
 * Every missing text value becomes an empty string rather than null, so each item carries a
 * displayable value. formatDate and getDateTimeFormat turn metadata dates into locale-aware text
 * for the changes group.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.text.format.Formatter
import androidx.core.os.ConfigurationCompat
import com.pspdfkit.R
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup.DocumentInfoGroupType
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem.DocumentInfoField
import com.pspdfkit.internal.ui.documentinfo.PageBindingInfoItem
import com.pspdfkit.internal.utilities.FileUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

internal fun createDocumentInfoGroups(context: Context, pdfDocument: InternalPdfDocument): List<DocumentInfoGroup> {
    // The content items are created with true as their final argument, while every item in the
    // changes and size groups passes false.
    val contentDocumentInfoGroup = DocumentInfoGroup(
        DocumentInfoGroupType.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        buildList<DocumentInfoItem> {
            add(
                DocumentInfoItem(
                    DocumentInfoField.TITLE,
                    context.getString(R.string.pspdf__document_info_title),
                    pdfDocument.pdfMetadata.title ?: "",
                    true
                )
            )
            add(
                DocumentInfoItem(
                    DocumentInfoField.AUTHOR,
                    context.getString(R.string.pspdf__document_info_author),
                    pdfDocument.pdfMetadata.author ?: "",
                    true
                )
            )
            add(
                DocumentInfoItem(
                    DocumentInfoField.SUBJECT,
                    context.getString(R.string.pspdf__document_info_subject),
                    pdfDocument.pdfMetadata.subject ?: "",
                    true
                )
            )
            // Page binding gets its own item type, which receives the context together with the
            // document's binding value.
            add(
                PageBindingInfoItem(
                    context,
                    pdfDocument.pageBinding
                )
            )
            // Concatenate the list of keywords, separated by commas.
            val keywordsStripped = buildString {
                // A missing keyword list is treated as empty, which leaves the joined string empty
                // too.
                val keywordsList = pdfDocument.pdfMetadata.keywords ?: emptyList()
                keywordsList.forEachIndexed { index, keyword ->
                    append(keyword)
                    // The separator follows every keyword except the last, so [pdf, draft, review]
                    // becomes "pdf, draft, review" and a single keyword gets no comma.
                    if (index < keywordsList.size - 1) {
                        append(", ")
                    }
                }
            }
            add(
                DocumentInfoItem(
                    DocumentInfoField.KEYWORDS,
                    context.getString(R.string.pspdf__document_info_keywords),
                    keywordsStripped,
                    true
                )
            )
        }
    )
    val changesDocumentInfoGroup = DocumentInfoGroup(
        DocumentInfoGroupType.CHANGES,
        context.getString(R.string.pspdf__document_info_changes),
        R.drawable.pspdf__ic_info,
        buildList<DocumentInfoItem> {
            // Creation and modification dates go through formatDate, so an absent date appears as
            // an empty string.
            add(
                DocumentInfoItem(
                    DocumentInfoField.CREATION_DATE,
                    context.getString(R.string.pspdf__document_info_creation_date),
                    formatDate(context, pdfDocument.pdfMetadata.creationDate),
                    false
                )
            )
            add(
                DocumentInfoItem(
                    DocumentInfoField.MODIFICATION_DATE,
                    context.getString(R.string.pspdf__document_info_mod_date),
                    formatDate(context, pdfDocument.pdfMetadata.modificationDate),
                    false
                )
            )
            add(
                DocumentInfoItem(
                    DocumentInfoField.CREATOR,
                    context.getString(R.string.pspdf__document_info_content_creator),
                    pdfDocument.pdfMetadata.creator ?: "",
                    false
                )
            )
            add(
                DocumentInfoItem(
                    DocumentInfoField.PRODUCER,
                    context.getString(R.string.pspdf__document_info_producer),
                    pdfDocument.pdfMetadata.producer ?: "",
                    false
                )
            )
        }
    )
    // The size group holds the page count as plain decimal text, followed by the file size.
    val sizeDocumentInfoGroup = DocumentInfoGroup(
        DocumentInfoGroupType.SIZE,
        context.getString(R.string.pspdf__size),
        R.drawable.pspdf__ic_size,
        buildList<DocumentInfoItem> {
            add(
                DocumentInfoItem(
                    DocumentInfoField.NUMBER_OF_PAGES,
                    context.getString(R.string.pspdf__document_info_number_pf_pages),
                    pdfDocument.pageCount.toString(),
                    false
                )
            )
            // The byte count is read from the document source and then formatted by the platform
            // into a localized, human-readable size; the null fallback keeps the value non-null.
            val sizeInBytes = FileUtils.getFileSize(pdfDocument.documentSource)
            add(
                DocumentInfoItem(
                    DocumentInfoField.FILE_SIZE,
                    context.getString(R.string.pspdf__document_info_file_size),
                    Formatter.formatFileSize(context, sizeInBytes) ?: "",
                    false
                )
            )
        }
    )
    // Callers receive the groups in this order: content, then changes, then size.
    return listOf(
        contentDocumentInfoGroup,
        changesDocumentInfoGroup,
        sizeDocumentInfoGroup
    )
}

private fun formatDate(context: Context, date: Date?): String {
    // A missing date is shown as an empty string, as is a configuration that has no first locale.
    date ?: return ""
    // Only the first locale of the current configuration is used for formatting.
    val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: return ""
    return getDateTimeFormat(locale).format(date)
}

private fun getDateTimeFormat(locale: Locale): DateFormat {
    // Combines the long date style with the short time style, so the result carries both date and
    // time in the conventions of the given locale.
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale)
}
