/*
 * Builds a request that inserts a reference to a range of one text block into another block. The
 * destination block and the page size go to ContentEditingCommand. The input is built once, when
 * the object is constructed, from the destination's id and external control state, a ContentRef
 * for the source block's id, version and range, and an optional insertion cluster. The serializer
 * encodes that input.
 */
package com.pspdfkit.internal.contentediting.command

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.contentediting.customserializer.UuidSerializer
import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@StabilityInferred(parameters = 0)
internal class InsertContentRefCommand(
    destTextBlock: ContentEditingTextBlock,
    pageSize: Size,
    insertAtCluster: Int?,

    srcTextBlockId: UUID,
    srcVersion: UInt,
    srcRange: ContentRange,
) : ContentEditingCommand<InsertContentRefCommand.InsertContentRefInput>(
    destTextBlock,
    pageSize,
) {
    /**
     * SerialName fixes the type name written to the encoded output, so renaming or moving this
     * class leaves the encoded form unchanged.
     */
    @Serializable
    @SerialName("com.pspdfkit.internal.contentediting.command.InsertContentRef.Input")
    internal class InsertContentRefInput(
        @Serializable(with = UuidSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,

        val contentRef: ContentRef,

        // Left out of the encoded output while null, unless defaults are encoded.
        val cursor: Int? = null,
    )

    override val command: NativeContentEditingCommand
        get() = NativeContentEditingCommand.INSERT_CONTENT_REF

    override val serializer: KSerializer<InsertContentRefInput> get() = InsertContentRefInput.serializer()

    /**
     * The arguments are positional and must follow the constructor order: id, control state,
     * reference, then insertAtCluster as cursor.
     */
    override val input = InsertContentRefInput(
        destTextBlock.getId(),
        destTextBlock.getExternalControlState(),
        ContentRef(
            srcTextBlockId,
            srcVersion,
            srcRange,
        ),
        insertAtCluster,
    )
}
