// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.List;

/** A table of the items of a container, in the columns given (properties or generated). */
public interface Table<E> extends ListComponent<E> {
    List<String> getColumns();

    void addColumn(String id, String caption);

    String getColumnCaption(String id);

    /** The value a row shows in a column: the generated cell or the item's property. */
    Object getCellValue(E item, String columnId);

    void addGeneratedColumn(String id, ColumnGenerator<? super E> generator);

    interface ColumnGenerator<E> {
        Object generateCell(E entity);
    }

    class PlainTextCell {
        private final String text;

        public PlainTextCell(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
