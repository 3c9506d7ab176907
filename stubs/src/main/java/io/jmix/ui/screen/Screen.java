// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.ui.Screens;
import io.jmix.ui.action.Action;
import io.jmix.ui.action.BaseAction;
import io.jmix.ui.component.Window;
import io.jmix.ui.model.ScreenData;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** A screen: its window, its data, and its lifecycle events. */
public abstract class Screen implements FrameOwner {
    @Autowired
    private Screens screens;
    String id;
    Window window;
    ScreenData screenData;
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public Window getWindow() {
        return window;
    }

    public ScreenData getScreenData() {
        return screenData;
    }

    public void show() {
        screens.show(this);
    }

    /**
     * Returns nothing in this stub, unlike Jmix, where close gives an OperationResult that tells
     * the caller whether the window really closed.
     */
    public void close(CloseAction action) {
        BeforeCloseEvent event = new BeforeCloseEvent(this, action);
        fireEvent(event);
        if (!event.closePrevented) {
            screens.remove(this);
            fireEvent(new AfterCloseEvent(this, action));
        }
    }

    public void closeWithDefaultAction() {
        close(WINDOW_CLOSE_ACTION);
    }

    /**
     * Returns nothing in this stub, unlike Jmix, which returns a Subscription that can later
     * remove the listener.
     */
    public void addAfterCloseListener(Consumer<AfterCloseEvent> listener) {
        addListener(AfterCloseEvent.class, listener);
    }

    /** Runs the handler when the window's action of that id, if declared, is performed. */
    void onAction(String id, Runnable handler) {
        Action action = window.getAction(id);
        if (action instanceof BaseAction) {
            ((BaseAction) action).addActionPerformedListener(e -> handler.run());
        }
    }

    @SuppressWarnings("unchecked")
    <E> void addListener(Class<E> eventType, Consumer<? super E> listener) {
        listeners.computeIfAbsent(eventType, t -> new ArrayList<>()).add((Consumer<Object>) listener);
    }

    void fireEvent(Object event) {
        new ArrayList<>(listeners.getOrDefault(event.getClass(), List.of())).forEach(l -> l.accept(event));
    }

    public static class InitEvent extends EventObject {
        private final ScreenOptions options;

        public InitEvent(Screen source, ScreenOptions options) {
            super(source);
            this.options = options;
        }

        public ScreenOptions getOptions() {
            return options;
        }
    }

    public static class AfterInitEvent extends EventObject {
        public AfterInitEvent(Screen source) {
            super(source);
        }
    }

    public static class BeforeShowEvent extends EventObject {
        public BeforeShowEvent(Screen source) {
            super(source);
        }
    }

    public static class AfterShowEvent extends EventObject {
        public AfterShowEvent(Screen source) {
            super(source);
        }
    }

    public static class BeforeCloseEvent extends EventObject {
        private final CloseAction closeAction;
        private boolean closePrevented;

        public BeforeCloseEvent(Screen source, CloseAction closeAction) {
            super(source);
            this.closeAction = closeAction;
        }

        public CloseAction getCloseAction() {
            return closeAction;
        }

        public void preventWindowClose() {
            closePrevented = true;
        }
    }

    public static class AfterCloseEvent extends EventObject {
        private final CloseAction closeAction;

        public AfterCloseEvent(Screen source, CloseAction closeAction) {
            super(source);
            this.closeAction = closeAction;
        }

        public CloseAction getCloseAction() {
            return closeAction;
        }
    }
}
