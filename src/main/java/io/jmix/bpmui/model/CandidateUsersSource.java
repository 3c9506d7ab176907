/*
 * Enumerates three candidate user sources, each paired with a fixed string id exposed through
 * EnumClass.getId, and resolves an id back to its constant with fromId.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum CandidateUsersSource implements EnumClass<String> {

    USERS("users"),
    EXPRESSION("expression"),
    USER_LIST_PROVIDER("userListProvider");

    private final String id;

    CandidateUsersSource(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Linear scan over values(); an unknown or null id yields null, so callers must check the
     * result before using it.
     */
    public static CandidateUsersSource fromId(String id) {
        for (CandidateUsersSource value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
