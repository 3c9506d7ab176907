/*
 * Adds a readable and replaceable error reference model to any model that carries a business id.
 */
package io.jmix.bpmui.model;

public interface HasErrorRefModel extends HasBusinessId {
    ErrorRefModel getErrorRefModel();

    void setErrorRefModel(ErrorRefModel refModel);
}
