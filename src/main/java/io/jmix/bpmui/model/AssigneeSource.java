/*
 * Enum of assignee sources, each constant carrying the string id it is stored under, with fromId
 * mapping a stored id back to its constant.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum AssigneeSource implements EnumClass<String> {

    EXPRESSION("expression"),
    PROCESS_VARIABLE("processVariable"),
    USER_PROVIDER("userProvider");

    private final String id;

    AssigneeSource(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Linear scan with exact, case-sensitive matching, e.g. "processVariable" returns
     * PROCESS_VARIABLE, while "ProcessVariable", an unknown id or null returns null.
     */
    public static AssigneeSource fromId(String id) {
        for (AssigneeSource value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
