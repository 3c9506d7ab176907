/*
 * Lists the three multi-instance modes with the string id each is stored under, and looks a mode
 * up by that id.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum MultiInstanceType implements EnumClass<String> {

    NONE("none"),
    SEQUENTIAL("sequential"),
    PARALLEL("parallel");

    private final String id;

    MultiInstanceType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * A linear, case-sensitive match: "parallel" gives PARALLEL, while "Parallel", an unknown id
     * or null give null.
     */
    public static MultiInstanceType fromId(String id) {
        for (MultiInstanceType value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
