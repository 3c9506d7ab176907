/*
 * Adds a readable and replaceable message reference model to a model that carries a business id.
 */
package io.jmix.bpmui.model;

public interface HasMessageRefModel extends HasBusinessId {
    MessageRefModel getMessageRefModel();

    void setMessageRefModel(MessageRefModel messageRefModel);
}
