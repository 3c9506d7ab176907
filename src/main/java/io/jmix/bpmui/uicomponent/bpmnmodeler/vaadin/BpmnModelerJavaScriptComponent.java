/*
 * Connects server-side Java code to a BPMN modeler that runs as JavaScript in the browser, using
 * Vaadin's JavaScript component bridge. Edits go from server to browser as command objects, each
 * encoded to JSON and passed to the client function of the same name through callFunction. The
 * browser calls back through three functions registered in the constructor: one to push the
 * current XML, one to answer an XML request, and one to report a selected element. The last known
 * XML is kept in the shared state field bpmnXml, which both server-side setting and client pushes
 * update. Getting XML is asynchronous: a listener is stored under a random request id and is
 * invoked when the browser answers with that id.
 */
package io.jmix.bpmui.uicomponent.bpmnmodeler.vaadin;

import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.server.EncodeResult;
import com.vaadin.server.JsonCodec;
import com.vaadin.ui.AbstractJavaScriptComponent;

import elemental.json.JsonObject;
import elemental.json.impl.JreJsonNull;

import io.jmix.bpmui.uicomponent.bpmnmodeler.BpmnXmlResponseListener;
import io.jmix.bpmui.uicomponent.bpmnmodeler.ElementSelectedListener;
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
import io.jmix.ui.widget.WebJarResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JavaScript("bpmn-modeler-connector.js")
@StyleSheet("bpmn-modeler.css")
@WebJarResource(
        {
                "jquery:jquery.min.js",
                "jmix-bpm-modeler:bpm-modeler.bundled.js",
                "jmix-bpm-modeler:css/diagram-js.css",
                "jmix-bpm-modeler:css/bpmn.css"
        }
)
public class BpmnModelerJavaScriptComponent extends AbstractJavaScriptComponent {

    // Keys are the request ids made by generateRequestId. An entry stays here until the browser
    // answers with its id.
    protected Map<String, BpmnXmlResponseListener> bpmnXmlResponseListenerMap = new HashMap<>();
    // Every registered listener is called, in the order added, for each selection reported by the
    // browser.
    protected List<ElementSelectedListener> elementSelectedListeners = new ArrayList<>();

    private static final Logger log = LoggerFactory.getLogger(BpmnModelerJavaScriptComponent.class);

    public BpmnModelerJavaScriptComponent() {
        // The browser pushes its current XML here. getState(false) updates the server's copy
        // without marking the state dirty, so the value is not sent back to a browser that already
        // has it.
        addFunction("setBpmnXmlServerState", arguments -> {
            String bpmnXml = arguments.getString(0);
            getState(false).bpmnXml = bpmnXml;
        });

        addFunction("responseWithBpmnXml", arguments -> {
            // Either the XML or the error may arrive as JSON null; checking for JreJsonNull turns
            // that into a Java null instead of reading it as a string. The arguments are
            // positional: xml, error, processId, requestId.
            String xml = arguments.get(0) instanceof JreJsonNull ? null : arguments.getString(0);
            String err = arguments.get(1) instanceof JreJsonNull ? null : arguments.getString(1);
            String processId = arguments.getString(2);
            String requestId = arguments.getString(3);

            // remove rather than get, so each listener runs at most once; a second or late answer
            // with the same id finds nothing and takes the logging branch.
            BpmnXmlResponseListener bpmnXmlResponseListener = bpmnXmlResponseListenerMap.remove(requestId);
            if (bpmnXmlResponseListener != null) {
                bpmnXmlResponseListener.responseReceived(new BpmnXmlResponseListener.BpmnXmlResponse(xml, err, processId));
            } else {
                // An unknown request id is only logged; no exception reaches the browser call.
                log.error("BpmnXmlResponseListener for request {} not found", requestId);
            }
        });

        addFunction("elementSelected", arguments -> {
            String elementType = arguments.getString(0);
            JsonObject businessObject = arguments.getObject(1);
            // The business object is turned into a JSON string once, and that same string goes to
            // every listener.
            String businessObjectJson = businessObject.toJson();

            for (ElementSelectedListener listener : elementSelectedListeners) {
                // A new event object is built for each listener, so no listener receives an
                // instance that another listener was given.
                ElementSelectedListener.ElementSelectedEvent elementSelectedEvent = new ElementSelectedListener.ElementSelectedEvent(elementType, businessObjectJson);

                listener.elementSelected(elementSelectedEvent);
            }
        });
    }

    // Vaadin creates the state object from the declared return type of getState(), so narrowing it
    // to BpmnModelerState is what makes both casts hold.
    @Override
    protected BpmnModelerState getState() {
        return (BpmnModelerState) super.getState();
    }

    @Override
    protected BpmnModelerState getState(boolean markAsDirty) {
        return (BpmnModelerState) super.getState(markAsDirty);
    }

    // The browser receives the XML through the function call, not through state sync. The state is
    // updated without marking it dirty, so the server's copy matches without sending the XML a
    // second time.
    public void setBpmnXml(String bpmnXml) {
        callFunction("setBpmnXml", bpmnXml);
        getState(false).bpmnXml = bpmnXml;
    }

    // The result does not come back here: the listener runs later, from the responseWithBpmnXml
    // callback, once the browser answers with the same request id.
    public void requestForBpmnXml(BpmnXmlResponseListener responseListener) {
        String requestId = generateRequestId();
        bpmnXmlResponseListenerMap.put(requestId, responseListener);

        callFunction("requestForBpmnXml", requestId);
    }

    // Returns the last XML the server knows of, from setBpmnXml or from a client push. It is null
    // before either has happened, and it may lag behind edits still in the browser.
    public String getBpmnXmlFromState() {
        return getState().bpmnXml;
    }

    public void addElementSelectedListener(ElementSelectedListener elementSelectedListener) {
        elementSelectedListeners.add(elementSelectedListener);
    }

    // Pattern shared by all the command methods below: JsonCodec.encode with the declared command
    // class and no reference value encodes the whole bean to JSON. That value becomes the single
    // argument of the client function with the matching name. Nothing is returned, and any result
    // shows up only through later XML or selection callbacks.
    public void updateElementProperties(UpdateElementPropertiesCmd updateElementPropertiesCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(updateElementPropertiesCmd, null,
                UpdateElementPropertiesCmd.class,
                null);
        callFunction("updateElementProperties", encodedCmd.getEncodedValue());
    }

    // Creates or updates a nested object inside an element on the client, encoded the same way as
    // the other commands.
    public void createOrUpdateNestedObject(CreateOrUpdateNestedObjectCmd createOrUpdateNestedObjectCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(createOrUpdateNestedObjectCmd, null,
                CreateOrUpdateNestedObjectCmd.class,
                null);
        callFunction("createOrUpdateNestedObject", encodedCmd.getEncodedValue());
    }

    public void createOrUpdateFormData(CreateOrUpdateFormDataCmd createOrUpdateFormDataCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                createOrUpdateFormDataCmd, null,
                CreateOrUpdateFormDataCmd.class,
                null);

        callFunction("createOrUpdateFormData", encodedCmd.getEncodedValue());
    }

    // Shares its command type with createOrUpdateParticipantProcessExtensionElement, but calls a
    // different client function.
    public void createOrUpdateExtensionElement(CreateOrUpdateExtensionElementCmd createOrUpdateExtensionElementCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                createOrUpdateExtensionElementCmd, null,
                CreateOrUpdateExtensionElementCmd.class,
                null);

        callFunction("createOrUpdateExtensionElement", encodedCmd.getEncodedValue());
    }

    // Paired with removeRootElement, which takes its own command type and calls its own client
    // function.
    public void createOrUpdateRootElement(CreateOrUpdateRootElementCmd createOrUpdateRootElementCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                createOrUpdateRootElementCmd, null,
                CreateOrUpdateRootElementCmd.class,
                null);

        callFunction("createOrUpdateRootElement", encodedCmd.getEncodedValue());
    }

    public void removeRootElement(RemoveRootElementCmd removeRootElementCmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                removeRootElementCmd, null,
                RemoveRootElementCmd.class,
                null);

        callFunction("removeRootElement", encodedCmd.getEncodedValue());
    }

    public void setMultiInstanceFormalExpression(SetMultiInstanceFormalExpressionCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                SetMultiInstanceFormalExpressionCmd.class,
                null);

        callFunction("setMultiInstanceFormalExpression", encodedCmd.getEncodedValue());
    }

    // The Java name and the client function name both say updateTimerEventDefinition, while the
    // command class is UpdateTimerDefinitionCmd.
    public void updateTimerEventDefinition(UpdateTimerDefinitionCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                UpdateTimerDefinitionCmd.class,
                null);

        callFunction("updateTimerEventDefinition", encodedCmd.getEncodedValue());
    }

    public void updateEventDefinition(UpdateEventDefinitionCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                UpdateEventDefinitionCmd.class,
                null);

        callFunction("updateEventDefinition", encodedCmd.getEncodedValue());
    }

    public void updateEventDefinitionProperties(UpdateEventDefinitionPropertiesCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                UpdateEventDefinitionPropertiesCmd.class,
                null);

        callFunction("updateEventDefinitionProperties", encodedCmd.getEncodedValue());
    }

    // Shares its command type with removeParticipantProcessExtensionElements, but calls a
    // different client function.
    public void removeExtensionElements(RemoveExtensionElementsCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                RemoveExtensionElementsCmd.class,
                null);

        callFunction("removeExtensionElements", encodedCmd.getEncodedValue());
    }

    public void createOrUpdateSpringBean(CreateOrUpdateSpringBeanCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                CreateOrUpdateSpringBeanCmd.class,
                null);

        callFunction("createOrUpdateSpringBean", encodedCmd.getEncodedValue());
    }

    public void removeSpringBean(RemoveSpringBeanCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                RemoveSpringBeanCmd.class,
                null);

        callFunction("removeSpringBean", encodedCmd.getEncodedValue());
    }

    // Paired with removeProcessVariable further down, which uses its own command class.
    public void createOrUpdateProcessVariable(CreateOrUpdateProcessVariableCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                CreateOrUpdateProcessVariableCmd.class,
                null);

        callFunction("createOrUpdateProcessVariable", encodedCmd.getEncodedValue());
    }

    // Paired with removeExtensionProperty, which follows directly below.
    public void createOrUpdateExtensionProperty(CreateOrUpdateExtensionPropertyCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(cmd, null,
                CreateOrUpdateExtensionPropertyCmd.class,
                null);
        callFunction("createOrUpdateExtensionProperty", encodedCmd.getEncodedValue());
    }

    public void removeExtensionProperty(RemoveExtensionPropertyCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                RemoveExtensionPropertyCmd.class,
                null);

        callFunction("removeExtensionProperty", encodedCmd.getEncodedValue());
    }

    public void removeProcessVariable(RemoveProcessVariableCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                RemoveProcessVariableCmd.class,
                null);

        callFunction("removeProcessVariable", encodedCmd.getEncodedValue());
    }

    // Encoded and sent like the other commands; what "create and set" means is decided by the
    // client function.
    public void createAndSetListProperty(CreateAndSetListPropertyCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                CreateAndSetListPropertyCmd.class,
                null);
        callFunction("createAndSetListProperty", encodedCmd.getEncodedValue());
    }

    public void updateProcessDocumentation(UpdateProcessDocumentationCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                UpdateProcessDocumentationCmd.class,
                null);
        callFunction("updateProcessDocumentation", encodedCmd.getEncodedValue());
    }

    // Builds the listener on the client from the encoded CreateListenerCmd.
    public void createListener(CreateListenerCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                CreateListenerCmd.class,
                null);
        callFunction("createListener", encodedCmd.getEncodedValue());
    }


    // Random UUIDs keep concurrent XML requests from sharing a key in bpmnXmlResponseListenerMap.
    protected String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    // Uses the same RemoveExtensionElementsCmd as removeExtensionElements, but the client function
    // it calls is the participant-process one.
    public void removeParticipantProcessExtensionElements(RemoveExtensionElementsCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                RemoveExtensionElementsCmd.class,
                null);

        callFunction("removeParticipantProcessExtensionElements", encodedCmd.getEncodedValue());
    }

    // Uses the same CreateOrUpdateExtensionElementCmd as createOrUpdateExtensionElement, but calls
    // the participant-process client function.
    public void createOrUpdateParticipantProcessExtensionElement(CreateOrUpdateExtensionElementCmd cmd) {
        EncodeResult encodedCmd = JsonCodec.encode(
                cmd, null,
                CreateOrUpdateExtensionElementCmd.class,
                null);

        callFunction("createOrUpdateParticipantProcessExtensionElement", encodedCmd.getEncodedValue());
    }
}
