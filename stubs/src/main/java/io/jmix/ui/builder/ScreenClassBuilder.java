// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.ui.Screens;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ScreenClassBuilder<S extends Screen> {
    private final Screens screens;
    private final Class<S> screenClass;
    private final List<Consumer<AfterScreenCloseEvent<S>>> afterCloseListeners = new ArrayList<>();

    public ScreenClassBuilder(Screens screens, Class<S> screenClass) {
        this.screens = screens;
        this.screenClass = screenClass;
    }

    /**
     * The open mode is ignored in this stub, while Jmix opens the screen in that mode.
     */
    public ScreenClassBuilder<S> withOpenMode(OpenMode openMode) {
        return this;
    }

    public ScreenClassBuilder<S> withAfterCloseListener(Consumer<AfterScreenCloseEvent<S>> listener) {
        afterCloseListeners.add(listener);
        return this;
    }

    public S build() {
        S screen = screens.create(screenClass);
        afterCloseListeners.forEach(l -> AfterScreenCloseEvent.listen(screen, l));
        return screen;
    }
}
