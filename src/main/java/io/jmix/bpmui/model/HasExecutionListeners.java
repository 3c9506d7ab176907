/*
 * Gives models that carry a business id a replaceable list of execution listener models.
 */
package io.jmix.bpmui.model;

import java.util.List;

public interface HasExecutionListeners extends HasBusinessId {
    List<ExecutionListenerModel> getExecutionListeners();

    void setExecutionListeners(List<ExecutionListenerModel> listeners);
}
