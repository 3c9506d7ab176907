/*
 * Adds a readable and replaceable send-notification model to a model that carries a business id.
 */
package io.jmix.bpmui.model;

public interface HasSendNotificationDetails extends HasBusinessId {
    SendNotificationModel getSendNotificationModel();

    void setSendNotificationModel(SendNotificationModel sendNotificationModel);
}
