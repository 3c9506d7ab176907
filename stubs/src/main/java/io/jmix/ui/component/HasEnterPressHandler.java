// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.function.Consumer;

/** A field that hands the text a user typed and confirmed with Enter to its handler. */
public interface HasEnterPressHandler {
    void setEnterPressHandler(Consumer<EnterPressEvent> handler);

    class EnterPressEvent {
        private final String text;

        public EnterPressEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
