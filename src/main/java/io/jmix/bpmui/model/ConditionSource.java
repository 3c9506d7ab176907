/*
 * Enumerates three condition sources, each tied to a fixed string id exposed through
 * EnumClass.getId, with fromId translating an id back to its constant.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum ConditionSource implements EnumClass<String> {

    EXPRESSION("expression"),
    USER_TASK_OUTCOME("userTaskOutcome"),
    BUSINESS_RULE_TASK_RESULT("businessRuleTaskResult");

    private final String id;

    ConditionSource(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Compares each constant's id with Objects.equals; no match, including a null id, returns
     * null.
     */
    public static ConditionSource fromId(String id) {
        for (ConditionSource value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
