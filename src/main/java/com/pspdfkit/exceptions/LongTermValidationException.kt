/*
 * Exception subtype of PSPDFKitException that carries only a message string.
 */
package com.pspdfkit.exceptions

public class LongTermValidationException(message: String) : PSPDFKitException(message)
