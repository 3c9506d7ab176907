// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.core.DataManager;
import io.jmix.ui.component.ValidationErrors;
import io.jmix.ui.model.DataContext;
import io.jmix.ui.model.InstanceContainer;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Edits one entity in the container named by @EditedEntityContainer. A stored entity is loaded afresh; commit
 * validates the screen's fields, fires BeforeCommitChangesEvent and commits its DataContext. Actions
 * "windowCommitAndClose" and "windowClose" of the descriptor commit and close, or close.
 */
public abstract class StandardEditor<T> extends Screen {
    @Autowired
    private DataManager dataManager;
    @Autowired
    private ScreenValidation screenValidation;
    private T entityToEdit;
    private boolean newEntity;

    protected StandardEditor() {
        addListener(InitEvent.class, e -> {
            onAction("windowCommitAndClose", this::closeWithCommit);
            onAction("windowClose", () -> close(WINDOW_CLOSE_ACTION));
        });
        addListener(BeforeShowEvent.class, e -> setupEntityToEdit());
    }

    /**
     * In Jmix this takes only the entity and tells a new one from a stored one itself.
     */
    public void setEntityToEdit(T entity, boolean isNew) {
        this.entityToEdit = entity;
        this.newEntity = isNew;
    }

    @SuppressWarnings("unchecked")
    private void setupEntityToEdit() {
        T entity = entityToEdit;
        if (entity == null) {
            return;
        }
        if (!newEntity && DataContext.isStored(entity)) {
            Object id = PropertyAccessorFactory.forBeanPropertyAccess(entity).getPropertyValue("id");
            entity = dataManager.load((Class<T>) entity.getClass()).id(id).one();
        }
        DataContext dataContext = getScreenData().getDataContext();
        if (newEntity) {
            dataContext.setNew(entity);
        }
        entity = dataContext.merge(entity);
        getEditedEntityContainer().setItem(entity);
    }

    protected InstanceContainer<T> getEditedEntityContainer() {
        return getScreenData().getContainer(getClass().getAnnotation(EditedEntityContainer.class).value());
    }

    public T getEditedEntity() {
        return getEditedEntityContainer().getItem();
    }

    /** Validates the fields; if they are valid, commits the changes and returns true. */
    public boolean commit() {
        ValidationErrors errors = screenValidation.validateUiComponents(getWindow());
        if (!errors.isEmpty()) {
            screenValidation.showValidationErrors(this, errors);
            return false;
        }
        fireEvent(new BeforeCommitChangesEvent(this));
        getScreenData().getDataContext().commit();
        return true;
    }

    /**
     * Jmix returns an OperationResult here; this stub returns nothing.
     */
    public void closeWithCommit() {
        if (commit()) {
            close(WINDOW_COMMIT_AND_CLOSE_ACTION);
        }
    }

    public static class BeforeCommitChangesEvent extends java.util.EventObject {
        public BeforeCommitChangesEvent(StandardEditor<?> source) {
            super(source);
        }
    }
}
