// Stand-in for the PDF SDK's save options: the password a document is saved with, and what the
// saved document permits (empty: it is secured).
package com.pspdfkit.document;

import java.util.EnumSet;

public class DocumentSaveOptions {
    private final String password;
    private final EnumSet<DocumentPermissions> permissions;

    public DocumentSaveOptions(String password) { this(password, EnumSet.allOf(DocumentPermissions.class)); }

    public DocumentSaveOptions(String password, EnumSet<DocumentPermissions> permissions) {
        this.password = password;
        this.permissions = permissions;
    }

    public String getPassword() { return password; }

    public EnumSet<DocumentPermissions> getPermissions() { return permissions; }
}
