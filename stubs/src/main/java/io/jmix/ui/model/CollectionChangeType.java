// Part of the host stand-in.
package io.jmix.ui.model;

public enum CollectionChangeType {
    REFRESH, ADD_ITEMS, REMOVE_ITEMS, SET_ITEM
}
