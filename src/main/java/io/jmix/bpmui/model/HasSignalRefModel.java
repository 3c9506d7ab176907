/*
 * Adds a readable and replaceable signal reference model to a model that carries a business id.
 */
package io.jmix.bpmui.model;

public interface HasSignalRefModel extends HasBusinessId {
    SignalRefModel getSignalRefModel();

    void setSignalRefModel(SignalRefModel signalRefModel);
}
