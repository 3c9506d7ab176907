/*
 * Enumerates three candidate group sources, each bound to a fixed string id exposed through
 * EnumClass.getId, and maps an id back to its constant with fromId.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum CandidateGroupsSource implements EnumClass<String> {

    USER_GROUPS("userGroups"),
    EXPRESSION("expression"),
    USER_GROUP_LIST_PROVIDER("userGroupListProvider");

    private final String id;

    CandidateGroupsSource(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Scans values() in declaration order; an id that matches no constant, including null, returns
     * null rather than throwing.
     */
    public static CandidateGroupsSource fromId(String id) {
        for (CandidateGroupsSource value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
