/*
 * Drives the sequence flow and call activity properties panels through the shared panel test
 * support and checks the modeler commands they queue. The sequence flow test works on TASKS_XML,
 * whose two user tasks share the approve and reject outcomes, and one of which is multi-instance.
 * Expected expressions come from TaskOutcomeConditionTypeManager itself, so the assertions follow
 * whatever each registered condition type builds. The call activity test deploys a small called
 * process that declares one variable, picks it through the definition lookup, then adds in and out
 * variable bindings through the binding dialogs.
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.entity.ProcessDefinitionData;
import io.jmix.bpmui.model.CalledElementType;
import io.jmix.bpmui.model.ConditionSource;
import io.jmix.bpmui.screen.modeler.properties.callactivity.CallActivityPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.SequenceFlowPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes.TaskOutcomeConditionType;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes.TaskOutcomeConditionTypeManager;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Table;
import org.flowable.engine.RepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FlowAndCallPanelsTest extends PanelTestSupport {
    /**
     * Form data that gives a user task exactly two outcomes, approve and reject; both tasks in
     * TASKS_XML embed it.
     */
    static final String OUTCOMES = "<bpmn:extensionElements><jmix:FormData type=\"default\">"
            + "<jmix:FormOutcome id=\"approve\"/><jmix:FormOutcome id=\"reject\"/></jmix:FormData></bpmn:extensionElements>";
    /**
     * Process p1 holds review, a plain user task, and vote, the same task plus multi-instance loop
     * characteristics.
     */
    static final String TASKS_XML = "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" "
            + "xmlns:jmix=\"urn:bpmui:bpmn\"><bpmn:process id=\"p1\">"
            + "<bpmn:userTask id=\"review\" name=\"Review\">" + OUTCOMES + "</bpmn:userTask>"
            + "<bpmn:userTask id=\"vote\" name=\"Vote\">" + OUTCOMES + "<bpmn:multiInstanceLoopCharacteristics/></bpmn:userTask>"
            + "</bpmn:process></bpmn:definitions>";

    @Autowired
    RepositoryService repositoryService;
    @Autowired
    TaskOutcomeConditionTypeManager conditionTypeManager;

    @Test
    void sequenceFlowConditions() {
        open(SequenceFlowPropertiesFragment.class, "{\"$type\":\"bpmn:SequenceFlow\",\"id\":\"flow1\"}", TASKS_XML);
        set("conditionSourceLookup", ConditionSource.USER_TASK_OUTCOME);
        set("userTaskIdLookup", "review");
        // Outcome options are the FormOutcome ids of the selected task, in document order.
        assertEquals(List.of("approve", "reject"), options("userTaskOutcomeLookup"));
        set("userTaskOutcomeLookup", "approve");
        List<String> sent = sent();
        // No condition type was chosen, yet the details record anyoneCompleted, and the expression
        // below is the one that type builds for review and approve.
        assertSent(sent, "createOrUpdateExtensionElement", "\"elementId\":\"flow1\"", "\"jmix:ConditionDetails\"",
                "\"conditionSource\":\"userTaskOutcome\"", "\"userTaskId\":\"review\"", "\"userTaskOutcome\":\"approve\"",
                "\"conditionType\":\"anyoneCompleted\"");
        assertSent(sent, "createOrUpdateNestedObject", "\"propertyName\":\"conditionExpression\"",
                json(conditionTypeManager.getConditionTypeByName("anyoneCompleted").buildConditionExpression("review", "approve")));

        set("userTaskIdLookup", "vote");
        set("userTaskOutcomeLookup", "reject");
        // Each registered condition type is selected in turn on the multi-instance vote task.
        // Draining sent() on every pass means each check sees only that selection's commands: the
        // expression built by that type, and its name in the condition details.
        for (TaskOutcomeConditionType type : conditionTypeManager.getConditionTypes()) {
            set("conditionTypeLookup", type.getName());
            sent = sent();
            assertSent(sent, "createOrUpdateNestedObject", json(type.buildConditionExpression("vote", "reject")));
            assertSent(sent, "createOrUpdateExtensionElement", "\"conditionType\":\"" + type.getName() + "\"");
        }

        set("conditionSourceLookup", ConditionSource.EXPRESSION);
        set("conditionExpressionField", "${amount > 100}");
        assertSent(sent(), "createOrUpdateNestedObject", "\"body\":\"${amount > 100}\"");
        set("conditionExpressionField", null);
        // Clearing the expression field sends the conditionExpression property with a null body.
        assertSent(sent(), "createOrUpdateNestedObject", "\"propertyName\":\"conditionExpression\"", "\"body\":null");
    }

    @Test
    void callActivityCalledElementAndBindings() {
        // Deploys fc-called, whose start event declares the single process variable orderId; that
        // declaration supplies the binding options checked later.
        repositoryService.createDeployment().addString("fc-called.bpmn20.xml", "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" "
                + "xmlns:jmix=\"urn:bpmui:bpmn\" targetNamespace=\"t\"><process id=\"fc-called\" isExecutable=\"true\"><startEvent id=\"s\">"
                + "<extensionElements><jmix:ProcessVariables><jmix:ProcessVariable name=\"orderId\" type=\"string\"/>"
                + "</jmix:ProcessVariables></extensionElements></startEvent><sequenceFlow id=\"f\" sourceRef=\"s\" targetRef=\"e\"/>"
                + "<endEvent id=\"e\"/></process></definitions>").deploy();
        open(CallActivityPropertiesFragment.class, "{\"$type\":\"bpmn:CallActivity\",\"id\":\"call1\"}");
        // Without a chosen reference type, the call activity refers to the called process by its
        // key, fc-called.
        ProcessDefinitionData called = pickCalledProcess();
        assertSent(sent(), "updateElementProperties", "\"elementId\":\"call1\"", "\"calledElement\":\"fc-called\"");
        set("calledElementTypeLookup", CalledElementType.ID);
        // After switching the type to ID, picking the same process writes the deployed
        // definition's id instead of its key.
        pickCalledProcess();
        List<String> sent = sent();
        assertSent(sent, "updateElementProperties", "\"calledElementType\":\"id\"");
        assertSent(sent, "updateElementProperties", "\"calledElement\":\"" + called.getId() + "\"");

        perform(component("inBindingsTable"), "create");
        // The in-binding dialog offers amount as its only source and orderId, the called process's
        // declared variable, as its only target.
        assertEquals(List.of("amount"), options("sourceField"));
        assertEquals(List.of("orderId"), options("targetField"));
        setInDialog("sourceField", "amount");
        setInDialog("targetField", "orderId");
        commitDialog();
        perform(component("outBindingsTable"), "create");
        // For an out binding, the called process's variable orderId is offered as the source.
        assertEquals(List.of("orderId"), options("sourceField"));
        // The out binding takes its source from an expression rather than from a source field, and
        // that shows up as sourceExpression in the command.
        setInDialog("sourceExpressionField", "${orderId != null}");
        setInDialog("targetField", "placed");
        commitDialog();
        sent = sent();
        assertSent(sent, "createOrUpdateExtensionElement", "\"flowable:In\"", "\"source\":\"amount\"", "\"target\":\"orderId\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"flowable:Out\"", "\"sourceExpression\":\"${orderId != null}\"",
                "\"target\":\"placed\"");
    }

    /**
     * Opens the definition lookup, selects the row whose key is fc-called and confirms it. It
     * returns the row so callers can compare ids. It needs fc-called to be deployed first, because
     * orElseThrow throws when no row matches.
     */
    ProcessDefinitionData pickCalledProcess() {
        click(component("openProcessDefinitionLookupBtn"));
        Table<ProcessDefinitionData> table = dialog("processDefinitionsTable");
        ProcessDefinitionData called = table.getItems().getItems().stream()
                .filter(d -> d.getKey().equals("fc-called")).findFirst().orElseThrow();
        table.setSelected(called);
        click(dialog("selectBtn"));
        return called;
    }

    List<Object> options(String fieldId) {
        // Looks in the panel fragment first and falls back to the open dialog, so field ids such
        // as sourceField can be read wherever they currently live.
        ComboBox<Object> field = panel.getFragment().getComponent(fieldId) != null ? component(fieldId) : dialog(fieldId);
        return field.getOptions().getOptions().collect(Collectors.toList());
    }

    /**
     * Builds the body fragment as it appears in a serialized command, escaping double quotes. For
     * example, ${a == "x"} becomes "body":"${a == \"x\"}".
     */
    static String json(String text) {
        return "\"body\":\"" + text.replace("\"", "\\\"") + "\"";
    }
}
