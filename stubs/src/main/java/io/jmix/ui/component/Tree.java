// Part of the host stand-in.
package io.jmix.ui.component;

/** A list of the items of a container shown as a tree: an item's parent is its hierarchy property. */
public interface Tree<E> extends ListComponent<E> {
    void setHierarchyProperty(String property);

    /** Expands every item that has children. */
    void expandTree();

    boolean isExpanded(E item);
}
