package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

/**
 * Ids are the FormData type values written to the BPMN XML. An input dialog is the add-on's default form: it
 * shows the form's fields and outcomes.
 */
public enum FormType implements EnumClass<String> {

    INPUT_DIALOG("default"),
    CUSTOM("custom"),
    NO_FORM("no-form"),
    JMIX_SCREEN("jmix-screen");

    private final String id;

    FormType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive match on the id; null or an unknown id returns null, so callers must
     * handle a missing type.
     */
    public static FormType fromId(String id) {
        for (FormType value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
