// Part of the host stand-in.
package io.jmix.ui.builder;

import io.jmix.core.Metadata;
import io.jmix.ui.Screens;
import io.jmix.ui.component.ListComponent;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.StandardEditor;

import java.util.function.Consumer;

/**
 * Opens an editor of a new or given entity: the given screen class, else the entity's primary editor. Opened
 * for a list component, it edits the selected entity unless given one, and a committed entity is put into the
 * list's container (with a parent context, the given entity, which the editor's commit has updated).
 */
public class EditorBuilder<E> {
    protected final Screens screens;
    protected final Metadata metadata;
    protected final Class<E> entityClass;
    protected final ListComponent<E> listComponent;
    protected E entity;
    protected boolean newEntity;
    protected DataContext parentDataContext;
    protected Consumer<E> initializer;

    public EditorBuilder(Screens screens, Metadata metadata, Class<E> entityClass, ListComponent<E> listComponent) {
        this.screens = screens;
        this.metadata = metadata;
        this.entityClass = entityClass;
        this.listComponent = listComponent;
    }

    protected EditorBuilder(EditorBuilder<E> builder) {
        this(builder.screens, builder.metadata, builder.entityClass, builder.listComponent);
        entity = builder.entity;
        newEntity = builder.newEntity;
        parentDataContext = builder.parentDataContext;
        initializer = builder.initializer;
    }

    public EditorBuilder<E> newEntity() {
        newEntity = true;
        return this;
    }

    public EditorBuilder<E> editEntity(E entity) {
        this.entity = entity;
        newEntity = false;
        return this;
    }

    public EditorBuilder<E> withParentDataContext(DataContext parentDataContext) {
        this.parentDataContext = parentDataContext;
        return this;
    }

    public EditorBuilder<E> withInitializer(Consumer<E> initializer) {
        this.initializer = initializer;
        return this;
    }

    public <S extends Screen> EditorClassBuilder<E, S> withScreenClass(Class<S> screenClass) {
        return new EditorClassBuilder<>(this, screenClass);
    }

    public Screen build() {
        return build(screens.createEditor(metadata.getClass(entityClass)));
    }

    @SuppressWarnings("unchecked")
    protected <S extends Screen> S build(S screen) {
        StandardEditor<E> editor = (StandardEditor<E>) screen;
        E edited = newEntity ? metadata.create(entityClass)
                : entity == null && listComponent != null ? listComponent.getSingleSelected() : entity;
        if (newEntity && initializer != null) {
            initializer.accept(edited);
        }
        if (parentDataContext != null) {
            editor.getScreenData().getDataContext().setParent(parentDataContext);
        }
        editor.setEntityToEdit(edited, newEntity);
        if (listComponent != null) {
            editor.addAfterCloseListener(e -> {
                if (e.getCloseAction() == FrameOwner.WINDOW_COMMIT_AND_CLOSE_ACTION) {
                    listComponent.getItems().replaceItem(parentDataContext == null || newEntity ? editor.getEditedEntity() : edited);
                }
            });
        }
        return screen;
    }
}
