// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

import io.jmix.ui.component.TabSheet;
import io.jmix.ui.component.VBoxLayout;
import org.dom4j.Element;

/** A tab sheet: each "tab" element (id, caption) is a vertical box of its children. */
public class TabSheetLoader extends AbstractComponentLoader<TabSheet> {
    @Override
    public void createComponent() {
        resultComponent = factory.create(TabSheet.class);
    }

    @Override
    public void loadComponent() {
        loadComponentAttributes(resultComponent, element);
        for (Element tabElement : element.elements("tab")) {
            VBoxLayout box = factory.create(VBoxLayout.class);
            loadId(box, tabElement);
            context.loadChildren(box, tabElement);
            resultComponent.addTab(box.getId(), box).setCaption(context.message(tabElement.attributeValue("caption")));
        }
    }
}
