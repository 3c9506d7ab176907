/*
 * State shared with the browser, holding the last known modeler XML.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.vaadin;

import com.vaadin.shared.ui.JavaScriptComponentState;

public class BpmnModelerState extends JavaScriptComponentState {
    public String bpmnXml;
}
