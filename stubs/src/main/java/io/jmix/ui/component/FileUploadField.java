// Part of the host stand-in.
package io.jmix.ui.component;

import java.io.InputStream;

/** An upload field that holds the content of the file uploaded last. */
public interface FileUploadField extends SingleFileUploadField {
    InputStream getFileContent();
}
