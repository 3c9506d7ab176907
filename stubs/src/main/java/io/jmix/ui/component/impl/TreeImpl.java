// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Tree;
import org.springframework.beans.PropertyAccessorFactory;

import java.util.HashSet;
import java.util.Set;

/** A table whose rows hang under the row their hierarchy property names; expanded rows are kept. */
public class TreeImpl<E> extends TableImpl<E> implements Tree<E> {
    private String hierarchyProperty;
    private final Set<Object> expanded = new HashSet<>();

    @Override
    public void setHierarchyProperty(String property) {
        hierarchyProperty = property;
    }

    @Override
    public void expandTree() {
        for (E item : container.getItems()) {
            Object parent = PropertyAccessorFactory.forBeanPropertyAccess(item).getPropertyValue(hierarchyProperty);
            if (parent != null) {
                expanded.add(parent);
            }
        }
    }

    @Override
    public boolean isExpanded(E item) {
        return expanded.contains(item);
    }
}
