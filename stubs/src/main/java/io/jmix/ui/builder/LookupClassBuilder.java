// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.ui.Screens;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.StandardLookup;

import java.util.Collection;
import java.util.function.Consumer;

/** Opens a lookup screen that hands the items the user selects to the select handler. */
public class LookupClassBuilder<E, S extends Screen> {
    private final Screens screens;
    private final Class<S> screenClass;
    private Consumer<Collection<E>> selectHandler;

    public LookupClassBuilder(Screens screens, Class<S> screenClass) {
        this.screens = screens;
        this.screenClass = screenClass;
    }

    /**
     * The open mode is ignored in this stub, while Jmix opens the lookup in that mode.
     */
    public LookupClassBuilder<E, S> withOpenMode(OpenMode openMode) {
        return this;
    }

    public LookupClassBuilder<E, S> withSelectHandler(Consumer<Collection<E>> selectHandler) {
        this.selectHandler = selectHandler;
        return this;
    }

    @SuppressWarnings("unchecked")
    public S build() {
        S screen = screens.create(screenClass);
        ((StandardLookup<E>) screen).setSelectHandler(selectHandler);
        return screen;
    }
}
