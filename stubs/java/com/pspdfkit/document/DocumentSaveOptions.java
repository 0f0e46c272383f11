// Stand-in for the PDF SDK's save options: the password a document is saved with.
package com.pspdfkit.document;

public class DocumentSaveOptions {
    private final String password;

    public DocumentSaveOptions(String password) { this.password = password; }

    public String getPassword() { return password; }
}
