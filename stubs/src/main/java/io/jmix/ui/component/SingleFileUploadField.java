// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.EventObject;
import java.util.function.Consumer;

/** A field the user uploads one file with. */
public interface SingleFileUploadField extends Component {
    void addFileUploadSucceedListener(Consumer<FileUploadSucceedEvent> listener);

    class FileUploadSucceedEvent extends EventObject {
        public FileUploadSucceedEvent(SingleFileUploadField source) {
            super(source);
        }
    }
}
