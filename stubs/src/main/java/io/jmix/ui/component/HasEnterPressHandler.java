// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.function.Consumer;

/** A field that hands the text a user typed and confirmed with Enter to its handler. */
public interface HasEnterPressHandler {
    void setEnterPressHandler(Consumer<EnterPressEvent> handler);

    /** A user's Enter in the field with the given text. */
    void pressEnter(String text);

    class EnterPressEvent {
        private final Component source;
        private final String text;

        public EnterPressEvent(Component source, String text) {
            this.source = source;
            this.text = text;
        }

        public Component getSource() {
            return source;
        }

        public String getText() {
            return text;
        }
    }
}
