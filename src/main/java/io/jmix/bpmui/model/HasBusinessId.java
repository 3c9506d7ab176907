/*
 * Lets model objects expose a readable and replaceable business identifier string.
 */
package io.jmix.bpmui.model;

public interface HasBusinessId {
    String getBusinessId();

    void setBusinessId(String businessId);
}
