// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

import io.jmix.ui.component.Table;
import org.dom4j.Element;

import java.util.List;

/** A table or data grid: its dataContainer, its columns (id, caption) and its actions (id, type, caption). */
public class TableLoader extends AbstractComponentLoader<Table<Object>> {
    @Override
    public void createComponent() {
        resultComponent = factory.create(element.getName());
    }

    @Override
    public void loadComponent() {
        loadComponentAttributes(resultComponent, element);
        resultComponent.setItems(context.getScreenData().getContainer(element.attributeValue("dataContainer")));
        Element columns = element.element("columns");
        for (Element column : columns == null ? List.<Element>of() : columns.elements("column")) {
            String id = column.attributeValue("id");
            // In this stub a column without a caption shows its id, while Jmix tables show the
            // bound property's localized caption.
            resultComponent.addColumn(id, column.attributeValue("caption") == null ? id : context.message(column.attributeValue("caption")));
        }
        Element actions = element.element("actions");
        for (Element actionElement : actions == null ? List.<Element>of() : actions.elements("action")) {
            resultComponent.addAction(context.createAction(actionElement));
        }
    }
}
