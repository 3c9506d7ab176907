/*
 * Holds the settings for sending a notification as a Jmix entity keyed by a UUID. Its data is an
 * on/off flag, where the recipients come from (a SendNotificationRecipientSource), a user
 * expression and a notification template code. The setters only assign the field: they fire no
 * property-change listeners and do no checks.
 */
package io.jmix.bpmui.model;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import java.util.UUID;

import javax.persistence.Id;

/**
 * Send notification settings.
 */
@JmixEntity(name = "bpm_SendNotificationModel")
public class SendNotificationModel {

    /**
     * The id is mandatory in the metadata and is marked for Jmix to fill with a generated UUID
     * value.
     */
    @Id
    @JmixGeneratedValue
    @JmixProperty(mandatory = true)
    protected UUID id;

    /**
     * A boxed Boolean, so besides true and false it can be null while unset.
     */
    @JmixProperty
    protected Boolean sendNotification;

    @JmixProperty
    protected SendNotificationRecipientSource recipientSource;

    @JmixProperty
    protected String userExpression;

    @JmixProperty
    protected String notificationTemplateCode;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Returns the same boxed field as getSendNotification, so the result may be null; using it
     * directly in an if throws NullPointerException on unboxing when the flag was never set.
     */
    public Boolean isSendNotification() {
        return sendNotification;
    }

    public Boolean getSendNotification() {
        return sendNotification;
    }

    public void setSendNotification(Boolean sendNotification) {
        this.sendNotification = sendNotification;
    }

    public SendNotificationRecipientSource getRecipientSource() {
        return recipientSource;
    }

    public void setRecipientSource(SendNotificationRecipientSource recipientSource) {
        this.recipientSource = recipientSource;
    }

    public String getUserExpression() {
        return userExpression;
    }

    public void setUserExpression(String userExpression) {
        this.userExpression = userExpression;
    }

    public String getNotificationTemplateCode() {
        return notificationTemplateCode;
    }

    public void setNotificationTemplateCode(String notificationTemplateCode) {
        this.notificationTemplateCode = notificationTemplateCode;
    }
}
