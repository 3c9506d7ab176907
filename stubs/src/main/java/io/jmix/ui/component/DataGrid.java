// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.component.data.DataGridItems;

import java.util.List;
import java.util.function.Function;

/** A grid of the items of a container: property and generated columns, header rows with joined cells. */
public interface DataGrid<E> extends ListComponent<E> {
    String NAME = "dataGrid";

    void setItems(DataGridItems<E> items);

    List<String> getColumns();

    /** The value a row shows in a column: the generated value or the item's property. */
    Object getCellValue(E item, String columnId);

    Column<E> addGeneratedColumn(String id, Function<ColumnGeneratorEvent<E>, ?> generator);

    void removeColumn(String id);

    void setColumnReorderingAllowed(boolean allowed);

    void setColumnsCollapsingAllowed(boolean allowed);

    HeaderRow getDefaultHeaderRow();

    HeaderRow prependHeaderRow();

    interface Column<E> {
        String getId();

        void setRenderer(Renderer renderer);

        void setWidth(double width);
    }

    interface Renderer {
    }

    /** Shows the component that the column's generator returns. */
    interface ComponentRenderer extends Renderer {
    }

    class ColumnGeneratorEvent<E> {
        private final E item;

        public ColumnGeneratorEvent(E item) {
            this.item = item;
        }

        public E getItem() {
            return item;
        }
    }

    interface HeaderRow {
        HeaderCell getCell(String columnId);

        /** One cell over the given columns. */
        HeaderCell join(String... columnIds);
    }

    interface HeaderCell {
        Component getComponent();

        void setComponent(Component component);
    }
}
