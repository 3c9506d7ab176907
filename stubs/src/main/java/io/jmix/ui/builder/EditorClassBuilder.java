// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EditorClassBuilder<E, S extends Screen> extends EditorBuilder<E> {
    private final Class<S> screenClass;
    private final List<Consumer<AfterScreenCloseEvent<S>>> afterCloseListeners = new ArrayList<>();

    public EditorClassBuilder(EditorBuilder<E> builder, Class<S> screenClass) {
        super(builder);
        this.screenClass = screenClass;
    }

    @Override
    public EditorClassBuilder<E, S> newEntity() {
        super.newEntity();
        return this;
    }

    @Override
    public EditorClassBuilder<E, S> editEntity(E entity) {
        super.editEntity(entity);
        return this;
    }

    @Override
    public EditorClassBuilder<E, S> withParentDataContext(DataContext parentDataContext) {
        super.withParentDataContext(parentDataContext);
        return this;
    }

    @Override
    public EditorClassBuilder<E, S> withInitializer(Consumer<E> initializer) {
        super.withInitializer(initializer);
        return this;
    }

    /**
     * The open mode is ignored in this stub, while Jmix opens the editor in the given mode (a new
     * tab, a dialog and so on).
     */
    public EditorClassBuilder<E, S> withOpenMode(OpenMode openMode) {
        return this;
    }

    public EditorClassBuilder<E, S> withAfterCloseListener(Consumer<AfterScreenCloseEvent<S>> listener) {
        afterCloseListeners.add(listener);
        return this;
    }

    @Override
    public S build() {
        S screen = build(screens.create(screenClass));
        afterCloseListeners.forEach(l -> AfterScreenCloseEvent.listen(screen, l));
        return screen;
    }
}
