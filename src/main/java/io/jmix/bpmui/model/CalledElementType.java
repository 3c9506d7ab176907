/*
 * Enum of two called-element types, each stored under a string id, with fromId mapping a stored id
 * back to its constant.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum CalledElementType implements EnumClass<String> {

    KEY("key"),
    ID("id");

    private final String id;

    CalledElementType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive scan, e.g. "key" returns KEY, while "KEY", any other string or null
     * returns null.
     */
    public static CalledElementType fromId(String id) {
        for (CalledElementType value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
