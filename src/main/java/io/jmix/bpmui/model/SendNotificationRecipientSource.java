/*
 * Lists the two recipient sources for a notification, each tied through EnumClass to the string id
 * Jmix stores instead of the constant name.
 */
package io.jmix.bpmui.model;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Objects;

public enum SendNotificationRecipientSource implements EnumClass<String> {

    TASK_ASSIGNEE("taskAssignee"),
    USER_EXPRESSION("userExpression");

    private final String id;

    SendNotificationRecipientSource(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Scans the constants in declaration order and compares ids with Objects.equals; an unknown or
     * null id matches nothing and yields null rather than an exception.
     */
    public static SendNotificationRecipientSource fromId(String id) {
        for (SendNotificationRecipientSource value : values()) {
            if (Objects.equals(value.getId(), id)) {
                return value;
            }
        }
        return null;
    }
}
