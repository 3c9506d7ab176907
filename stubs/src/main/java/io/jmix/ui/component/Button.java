// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.action.Action;

import java.util.EventObject;
import java.util.function.Consumer;

/** A button: pressed, it tells its listeners and performs its action. */
public interface Button extends Component {
    void setAction(Action action);

    void setIcon(String icon);

    void addClickListener(Consumer<ClickEvent> listener);

    class ClickEvent extends EventObject {
        public ClickEvent(Button source) {
            super(source);
        }
    }
}
