// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Component;
import io.jmix.ui.component.DataGrid;
import io.jmix.ui.component.data.DataGridItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** A table whose generated columns get the row and column; header rows hold components in cells, joined or not. */
public class DataGridImpl<E> extends TableImpl<E> implements DataGrid<E> {
    private final Map<String, Column<E>> columnObjects = new HashMap<>();
    private final List<HeaderRow> headerRows = new ArrayList<>(List.of(new HeaderRowImpl()));

    @Override
    public void setItems(DataGridItems<E> items) {
        setItems(items.getContainer());
    }

    public Column<E> getColumn(String id) {
        return columns.containsKey(id) ? columnObjects.computeIfAbsent(id, ColumnImpl::new) : null;
    }

    @Override
    public Column<E> addGeneratedColumn(String id, Function<ColumnGeneratorEvent<E>, ?> generator) {
        addGeneratedColumn(id, (ColumnGenerator<E>) item -> generator.apply(new ColumnGeneratorEvent<>(item)));
        return getColumn(id);
    }

    @Override
    public void removeColumn(String id) {
        columns.remove(id);
        generators.remove(id);
        columnObjects.remove(id);
    }

    /**
     * Reordering and collapsing flags are dropped here; Jmix passes them to the Vaadin grid.
     */
    @Override
    public void setColumnReorderingAllowed(boolean allowed) {
    }

    @Override
    public void setColumnsCollapsingAllowed(boolean allowed) {
    }

    @Override
    public HeaderRow getDefaultHeaderRow() {
        return headerRows.get(headerRows.size() - 1);
    }

    @Override
    public HeaderRow prependHeaderRow() {
        HeaderRow row = new HeaderRowImpl();
        headerRows.add(0, row);
        return row;
    }

    private static class ColumnImpl<E> implements Column<E> {
        private final String id;

        ColumnImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        /**
         * Renderer and width are ignored here, while a Jmix column keeps them and draws with them.
         */
        @Override
        public void setRenderer(Renderer renderer) {
        }

        @Override
        public void setWidth(double width) {
        }
    }

    private static class HeaderRowImpl implements HeaderRow {
        private final Map<String, HeaderCell> cells = new HashMap<>();

        @Override
        public HeaderCell getCell(String columnId) {
            return cells.computeIfAbsent(columnId, id -> new HeaderCellImpl());
        }

        @Override
        public HeaderCell join(String... columnIds) {
            HeaderCell cell = new HeaderCellImpl();
            for (String columnId : columnIds) {
                cells.put(columnId, cell);
            }
            return cell;
        }
    }

    private static class HeaderCellImpl implements HeaderCell {
        private Component component;

        @Override
        public Component getComponent() {
            return component;
        }

        @Override
        public void setComponent(Component component) {
            this.component = component;
        }
    }
}
