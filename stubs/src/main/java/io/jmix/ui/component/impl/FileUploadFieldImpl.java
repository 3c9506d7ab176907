// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.FileUploadField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class FileUploadFieldImpl extends AbstractComponent<com.vaadin.ui.Component> implements FileUploadField {
    private final List<Consumer<FileUploadSucceedEvent>> listeners = new ArrayList<>();
    private byte[] content;

    /** A user's upload of a file with this content. */
    public void upload(byte[] content) {
        this.content = content;
        FileUploadSucceedEvent event = new FileUploadSucceedEvent(this);
        new ArrayList<>(listeners).forEach(l -> l.accept(event));
    }

    @Override
    public InputStream getFileContent() {
        return content == null ? null : new ByteArrayInputStream(content);
    }

    @Override
    public void addFileUploadSucceedListener(Consumer<FileUploadSucceedEvent> listener) {
        listeners.add(listener);
    }
}
