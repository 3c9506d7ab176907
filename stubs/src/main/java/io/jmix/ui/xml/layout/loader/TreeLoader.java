// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

import io.jmix.ui.component.Tree;

/** A tree loads as a table does, with its hierarchyProperty. */
public class TreeLoader extends TableLoader {
    @Override
    public void loadComponent() {
        super.loadComponent();
        ((Tree<?>) resultComponent).setHierarchyProperty(element.attributeValue("hierarchyProperty"));
    }
}
