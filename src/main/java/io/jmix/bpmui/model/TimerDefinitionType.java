/*
 * Lists the three timer definition kinds, each tied to a string id that matches a
 * TimerDescriptionModel property name. fromId scans the values in declaration order and returns
 * null when no id matches, including for a null argument.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum TimerDefinitionType implements EnumClass<String> {

    TIME_DURATION("timeDuration"),
    TIME_CYCLE("timeCycle"),
    TIME_DATE("timeDate");

    private String id;

    TimerDefinitionType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static TimerDefinitionType fromId(String id) {
        for (TimerDefinitionType value : TimerDefinitionType.values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
