/*
 * Contract for the BPMN modeler component used by the property fragments. It carries the diagram
 * XML in both directions and reports element selection to a listener. Each command method takes
 * one command object that names the element or part of the diagram to change. In this codebase,
 * UserTaskPropertiesFragment reads the XML through getBpmnXmlFromState, sends due-date and
 * calendar changes through updateElementProperties, and sends the full form state through
 * createOrUpdateFormData.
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
import io.jmix.ui.component.Component;

/**
 * Edits a BPMN diagram in the browser; each command changes the diagram there.
 */
public interface BpmnModeler extends Component {
    /**
     * Name under which the component is referenced.
     */
    String NAME = "bpmnModeler";

    /**
     * Returns the XML synchronously from the component's state, with no listener involved.
     */
    String getBpmnXmlFromState();

    /**
     * Replaces the whole diagram with the given XML.
     */
    void setBpmnXml(String bpmnXml);

    /**
     * Unlike getBpmnXmlFromState, the answer comes through the given listener instead of a return
     * value.
     */
    void requestForBpmnXml(BpmnXmlResponseListener responseListener);

    /**
     * Selection of a diagram element is reported to this listener; property fragments are chosen
     * from that selection.
     */
    void addElementSelectedListener(ElementSelectedListener elementSelectedListener);

    /**
     * Carries an element's business id and a map of property names to new values; the user task
     * fragment sends a one-entry map for each changed field.
     */
    void updateElementProperties(UpdateElementPropertiesCmd updateElementPropertiesCmd);

    void createOrUpdateNestedObject(CreateOrUpdateNestedObjectCmd createOrUpdateNestedObjectCmd);

    /**
     * Called with the complete form data after every form change, so the command always reflects
     * the whole form.
     */
    void createOrUpdateFormData(CreateOrUpdateFormDataCmd createOrUpdateFormDataCmd);

    void createOrUpdateExtensionElement(CreateOrUpdateExtensionElementCmd createOrUpdateExtensionElementCmd);

    void createOrUpdateRootElement(CreateOrUpdateRootElementCmd createOrUpdateRootElementCmd);

    void removeRootElement(RemoveRootElementCmd removeRootElementCmd);

    void setMultiInstanceFormalExpression(SetMultiInstanceFormalExpressionCmd cmd);

    void updateTimerEventDefinition(UpdateTimerDefinitionCmd cmd);

    void updateEventDefinition(UpdateEventDefinitionCmd cmd);

    void updateEventDefinitionProperties(UpdateEventDefinitionPropertiesCmd cmd);

    void removeExtensionElements(RemoveExtensionElementsCmd cmd);

    void createOrUpdateSpringBean(CreateOrUpdateSpringBeanCmd cmd);

    void removeSpringBean(RemoveSpringBeanCmd cmd);

    void createOrUpdateProcessVariable(CreateOrUpdateProcessVariableCmd cmd);

    void createOrUpdateExtensionProperty(CreateOrUpdateExtensionPropertyCmd cmd);

    void removeExtensionProperty(RemoveExtensionPropertyCmd cmd);

    void removeProcessVariable(RemoveProcessVariableCmd cmd);

    void createAndSetListProperty(CreateAndSetListPropertyCmd cmd);

    void updateProcessDocumentation(UpdateProcessDocumentationCmd cmd);

    void createListener(CreateListenerCmd cmd);

    /**
     * Takes the same command type as removeExtensionElements, sent through its own call.
     */
    void removeParticipantProcessExtensionElements(RemoveExtensionElementsCmd cmd);

    /**
     * Takes the same command type as createOrUpdateExtensionElement, sent through its own call.
     */
    void createOrUpdateParticipantProcessExtensionElement(CreateOrUpdateExtensionElementCmd cmd);
}
