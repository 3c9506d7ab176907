package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

/**
 * Ids are the FormData type values written to the BPMN XML.
 */
public enum FormType implements EnumClass<String> {

    DEFAULT("default"),
    CUSTOM("custom"),
    NO_FORM("no-form"),
    JMIX_SCREEN("jmix-screen"),
    INPUT_DIALOG("input-dialog");

    private final String id;

    FormType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static FormType fromId(String id) {
        for (FormType value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
