// Stand-in for the PDF SDK's base exception, which the program's own SDK exceptions extend.
package com.pspdfkit.exceptions;

public class PSPDFKitException extends RuntimeException {
    public PSPDFKitException(String message) { super(message); }
}
