/*
 * Implements the modeler contract as a thin wrapper around a Vaadin JavaScript component. The
 * constructor creates that component, and each interface method passes its argument to the method
 * of the same name on it and returns its result. No state of its own is kept, so diagram XML,
 * listeners and command effects all live in the wrapped component.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler;

import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateAndSetListPropertyCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateListenerCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateExtensionPropertyCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateFormDataCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateNestedObjectCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateProcessVariableCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateRootElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.CreateOrUpdateSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionElementsCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveExtensionPropertyCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveProcessVariableCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveRootElementCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.RemoveSpringBeanCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.SetMultiInstanceFormalExpressionCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateElementPropertiesCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateEventDefinitionPropertiesCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateProcessDocumentationCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.command.UpdateTimerDefinitionCmd;
import io.jmix.bpmui.uicomponent.bpmnmodeler.vaadin.BpmnModelerJavaScriptComponent;
import io.jmix.ui.component.impl.AbstractComponent;

/**
 * Forwards every call unchanged to the Vaadin JavaScript component created in the constructor.
 */
public class BpmnModelerImpl extends AbstractComponent<BpmnModelerJavaScriptComponent> implements BpmnModeler {

    /**
     * The wrapped component is created here, so every method can call it right after construction
     * without further set-up.
     */
    public BpmnModelerImpl() {
        component = new BpmnModelerJavaScriptComponent();
    }

    /**
     * Returns whatever XML the wrapped component holds at the time of the call; property fragments
     * use it to scan process variables and to edit form fields.
     */
    @Override
    public String getBpmnXmlFromState() {
        return component.getBpmnXmlFromState();
    }

    /**
     * The XML is handed over as given; nothing here checks or parses it.
     */
    @Override
    public void setBpmnXml(String bpmnXml) {
        component.setBpmnXml(bpmnXml);
    }

    /**
     * The listener is registered on the wrapped component, which answers through it later, not
     * through a return value.
     */
    @Override
    public void requestForBpmnXml(BpmnXmlResponseListener responseListener) {
        component.requestForBpmnXml(responseListener);
    }

    /**
     * Each call adds another listener on the wrapped component; none is removed here.
     */
    @Override
    public void addElementSelectedListener(ElementSelectedListener elementSelectedListener) {
        component.addElementSelectedListener(elementSelectedListener);
    }

    /**
     * Used by the user task fragment for dueDate and businessCalendarName, each sent as a
     * single-entry map.
     */
    @Override
    public void updateElementProperties(UpdateElementPropertiesCmd updateElementPropertiesCmd) {
        component.updateElementProperties(updateElementPropertiesCmd);
    }

    @Override
    public void createOrUpdateNestedObject(CreateOrUpdateNestedObjectCmd createOrUpdateNestedObjectCmd) {
        component.createOrUpdateNestedObject(createOrUpdateNestedObjectCmd);
    }

    /**
     * The user task fragment calls this after each change to form data, fields or outcomes.
     */
    @Override
    public void createOrUpdateFormData(CreateOrUpdateFormDataCmd createOrUpdateFormDataCmd) {
        component.createOrUpdateFormData(createOrUpdateFormDataCmd);
    }

    /**
     * The extension-element commands, both create-or-update and remove, are passed on without any
     * check of the element they name.
     */
    @Override
    public void createOrUpdateExtensionElement(CreateOrUpdateExtensionElementCmd createOrUpdateExtensionElementCmd) {
        component.createOrUpdateExtensionElement(createOrUpdateExtensionElementCmd);
    }

    @Override
    public void createOrUpdateRootElement(CreateOrUpdateRootElementCmd createOrUpdateRootElementCmd) {
        component.createOrUpdateRootElement(createOrUpdateRootElementCmd);
    }

    @Override
    public void removeRootElement(RemoveRootElementCmd removeRootElementCmd) {
        component.removeRootElement(removeRootElementCmd);
    }

    /**
     * Commands from here down to createListener are passed on with no validation or batching;
     * calls reach the component in the order they are made.
     */
    @Override
    public void setMultiInstanceFormalExpression(SetMultiInstanceFormalExpressionCmd cmd) {
        component.setMultiInstanceFormalExpression(cmd);
    }

    @Override
    public void updateTimerEventDefinition(UpdateTimerDefinitionCmd cmd) {
        component.updateTimerEventDefinition(cmd);
    }

    @Override
    public void updateEventDefinition(UpdateEventDefinitionCmd cmd) {
        component.updateEventDefinition(cmd);
    }

    @Override
    public void updateEventDefinitionProperties(UpdateEventDefinitionPropertiesCmd cmd) {
        component.updateEventDefinitionProperties(cmd);
    }

    @Override
    public void removeExtensionElements(RemoveExtensionElementsCmd cmd) {
        component.removeExtensionElements(cmd);
    }

    @Override
    public void createOrUpdateSpringBean(CreateOrUpdateSpringBeanCmd cmd) {
        component.createOrUpdateSpringBean(cmd);
    }

    @Override
    public void removeSpringBean(RemoveSpringBeanCmd cmd) {
        component.removeSpringBean(cmd);
    }

    @Override
    public void createOrUpdateProcessVariable(CreateOrUpdateProcessVariableCmd cmd) {
        component.createOrUpdateProcessVariable(cmd);
    }

    @Override
    public void createOrUpdateExtensionProperty(CreateOrUpdateExtensionPropertyCmd cmd) {
        component.createOrUpdateExtensionProperty(cmd);
    }

    @Override
    public void removeExtensionProperty(RemoveExtensionPropertyCmd cmd) {
        component.removeExtensionProperty(cmd);
    }

    @Override
    public void removeProcessVariable(RemoveProcessVariableCmd cmd) {
        component.removeProcessVariable(cmd);
    }

    @Override
    public void createAndSetListProperty(CreateAndSetListPropertyCmd cmd) {
        component.createAndSetListProperty(cmd);
    }

    @Override
    public void updateProcessDocumentation(UpdateProcessDocumentationCmd cmd) {
        component.updateProcessDocumentation(cmd);
    }

    @Override
    public void createListener(CreateListenerCmd cmd) {
        component.createListener(cmd);
    }

    /**
     * Has its own method on the wrapped component, separate from removeExtensionElements, though
     * both take the same command type.
     */
    @Override
    public void removeParticipantProcessExtensionElements(RemoveExtensionElementsCmd cmd) {
        component.removeParticipantProcessExtensionElements(cmd);
    }

    /**
     * Likewise has its own method, separate from createOrUpdateExtensionElement, for the same
     * command type.
     */
    @Override
    public void createOrUpdateParticipantProcessExtensionElement(CreateOrUpdateExtensionElementCmd cmd) {
        component.createOrUpdateParticipantProcessExtensionElement(cmd);
    }
}
