package com.pspdfkit.internal.contentediting

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Represents a content editing command that can be executed by the native content editor.
 *
 * @param InputType The type of input data for the command
 * @param ResultType The type of result data returned by the command
 */
@StabilityInferred(parameters = 4)
internal abstract class ContentEditingCommand<InputType, ResultType> {

    /**
     * Name of the command.
     */
    open val commandName: String = ""

    /**
     * The input data for the command.
     */
    abstract val input: InputType

    /**
     * The serializer for converting InputType to JSON.
     */
    abstract val serializer: SerializationStrategy<InputType>

    /**
     * The native command type.
     */
    abstract val nativeCommand: NativeContentEditingCommand

    /**
     * The deserializer for converting JSON response to ResultType.
     */
    abstract val resultDeserializer: DeserializationStrategy<ResultType>

    /**
     * Override this method to perform additional actions after the result has been converted successfully.
     */
    open fun onResultConverted(result: ResultType, nativeResult: NativeContentEditingResult) {
        // Default implementation - no additional action
    }

    /**
     * Serialize the command input to JSON.
     */
    fun serializeInput(): String {
        // Uses the shared ContentEditingJson instance, so properties left at their defaults are
        // still written to the JSON.
        return ContentEditingJson.json.encodeToString(serializer, input)
    }

    /**
     * Creates the converter that turns the native result into ResultType using the results deserializer.
     */
    open fun createResultConverter(): ContentEditingResultConverter<ResultType> {
        // A bound reference, so an onResultConverted override in a subclass runs after each
        // successful decode.
        return ContentEditingResultConverter(resultDeserializer, this::onResultConverted)
    }

    /**
     * Execute the command using the native content editor.
     */
    fun execute(editor: NativeContentEditor): NativeContentEditingResult {
        // Input is serialised again on every call, so it reflects the current value of input.
        return editor.executeCommand(nativeCommand, serializeInput())
    }

    /**
     * Convert the native result to ResultType.
     */
    fun convertResult(nativeResult: NativeContentEditingResult): ResultType {
        // A new converter is created for each call. It throws PSPDFKitException when the native
        // result has an error or no JSON.
        return createResultConverter().convert(nativeResult)
    }
}
