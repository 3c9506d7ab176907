package io.jmix.bpmui.uicomponent.bpmnviewer.vaadin;

import java.io.Serializable;

/**
 * Result of setting BPMN XML in the viewer; err is null on success.
 */
public class BpmnXmlSetResult implements Serializable {

    /**
     * Final, so a result cannot change after it is created.
     */
    private final String err;

    public BpmnXmlSetResult(String err) {
        this.err = err;
    }

    public String getErr() {
        return err;
    }
}
