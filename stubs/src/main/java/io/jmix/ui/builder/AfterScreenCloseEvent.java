// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.ui.screen.CloseAction;
import io.jmix.ui.screen.Screen;

import java.util.EventObject;

/** A screen opened by a builder has closed. */
public class AfterScreenCloseEvent<S extends Screen> extends EventObject {
    private final CloseAction closeAction;

    public AfterScreenCloseEvent(S source, CloseAction closeAction) {
        super(source);
        this.closeAction = closeAction;
    }

    @SuppressWarnings("unchecked")
    @Override
    public S getSource() {
        return (S) super.getSource();
    }

    public CloseAction getCloseAction() {
        return closeAction;
    }

    /** Passes the screen's after-close events to the listener. */
    static <S extends Screen> void listen(S screen, java.util.function.Consumer<AfterScreenCloseEvent<S>> listener) {
        screen.addAfterCloseListener(e -> listener.accept(new AfterScreenCloseEvent<>(screen, e.getCloseAction())));
    }
}
