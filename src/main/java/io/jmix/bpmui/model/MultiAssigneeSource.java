/*
 * Lists where multiple assignees are drawn from, each constant carrying the string id Jmix uses
 * for it.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum MultiAssigneeSource implements EnumClass<String> {

    EXPRESSION("expression"),
    PROCESS_VARIABLE("processVariable"),
    USER_LIST_PROVIDER("userListProvider");

    private String id;

    MultiAssigneeSource(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * A linear scan matches on the string id; an unknown id or null returns null rather than
     * throwing.
     */
    public static MultiAssigneeSource fromId(String id) {
        for (MultiAssigneeSource value : MultiAssigneeSource.values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
