// Stand-in for the PDF SDK's native error of adding long-term validation data to a signature:
// the message that the SDK's LongTermValidationException carries.
package com.pspdfkit.internal.jni;

public final class NativeLongTermValidationAdditionError {
    private final String errorMessage;

    public NativeLongTermValidationAdditionError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
