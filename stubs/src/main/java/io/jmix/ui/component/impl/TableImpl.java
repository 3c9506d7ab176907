// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.action.Action;
import io.jmix.ui.action.ListAction;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionChangeType;
import io.jmix.ui.model.CollectionContainer;
import org.springframework.beans.PropertyAccessorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Rows are the container's items; selecting one row makes it the container's current item. */
public class TableImpl<E> extends AbstractComponent<com.vaadin.ui.Component> implements Table<E> {
    protected CollectionContainer<E> container;
    private final Set<E> selected = new LinkedHashSet<>();
    protected final Map<String, String> columns = new LinkedHashMap<>();
    protected final Map<String, ColumnGenerator<? super E>> generators = new LinkedHashMap<>();
    private final Map<String, Action> actions = new LinkedHashMap<>();

    @Override
    public CollectionContainer<E> getItems() {
        return container;
    }

    @Override
    public void setItems(CollectionContainer<E> container) {
        this.container = container;
        container.addCollectionChangeListener(e -> {
            if (e.getChangeType() != CollectionChangeType.ADD_ITEMS && !selected.isEmpty()) {
                setSelected(container.getItems().stream().filter(selected::contains).collect(Collectors.toList()));
            }
        });
    }

    @Override
    public Set<E> getSelected() {
        return new LinkedHashSet<>(selected);
    }

    @Override
    public E getSingleSelected() {
        return selected.isEmpty() ? null : selected.iterator().next();
    }

    @Override
    public void setSelected(E item) {
        setSelected(item == null ? List.of() : List.of(item));
    }

    @Override
    public void setSelected(Collection<E> items) {
        if (!container.getItems().containsAll(items)) {
            throw new IllegalArgumentException("Not rows of " + this + ": " + items);
        }
        selected.clear();
        selected.addAll(items);
        container.setItem(selected.size() == 1 ? getSingleSelected() : null);
    }

    @Override
    public Action getAction(String id) {
        return actions.get(id);
    }

    @Override
    public void addAction(Action action) {
        if (action instanceof ListAction && ((ListAction) action).getTarget() == null) {
            ((ListAction) action).setTarget(this);
        }
        actions.put(action.getId(), action);
    }

    @Override
    public List<String> getColumns() {
        return new ArrayList<>(columns.keySet());
    }

    @Override
    public void addColumn(String id, String caption) {
        columns.put(id, caption);
    }

    @Override
    public String getColumnCaption(String id) {
        return columns.get(id);
    }

    @Override
    public Object getCellValue(E item, String columnId) {
        ColumnGenerator<? super E> generator = generators.get(columnId);
        return generator != null ? generator.generateCell(item)
                : PropertyAccessorFactory.forBeanPropertyAccess(item).getPropertyValue(columnId);
    }

    @Override
    public void addGeneratedColumn(String id, ColumnGenerator<? super E> generator) {
        columns.putIfAbsent(id, id);
        generators.put(id, generator);
    }
}
