/*
 * Checks the business-rule task properties panel against a deployed DMN decision. It covers
 * choosing a decision in the lookup dialog, the modeler commands that choice sends, and how a
 * sequence flow panel then builds its condition from that decision's output. Each test opens a
 * panel from a JSON element description through the shared support base and drives components by
 * id. Panel components are reached with component() and dialog components with dialog(). Queued
 * commands are read back with sent().
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.entity.DmnDecisionData;
import io.jmix.bpmui.model.ConditionSource;
import io.jmix.bpmui.screen.decisiontablemodeler.DecisionTableModelerScreen;
import io.jmix.bpmui.screen.modeler.properties.businessruletask.BusinessRuleTaskPropertiesFragment;
import io.jmix.bpmui.screen.modeler.properties.sequenceflow.SequenceFlowPropertiesFragment;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.Table;
import io.jmix.ui.screen.Screen;
import org.flowable.dmn.api.DmnRepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BusinessRuleTaskPanelTest extends PanelTestSupport {
    /**
     * Used to deploy the DMN resource, so that the decision lookup has rows to offer.
     */
    @Autowired
    DmnRepositoryService dmnRepositoryService;

    @Test
    void selectWithNothingSelectedLeavesTheLookupOpen() {
        open(BusinessRuleTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"rule2\",\"type\":\"dmn\"}");
        // Drains the commands queued while opening, so the empty check at the end sees only what
        // the select click produced.
        sent();
        click(component("openDmnDecisionTableLookupBtn"));
        Screen lookup = last();
        // Pressing select with no row chosen must keep the same lookup as the last screen and must
        // send nothing.
        click(dialog("selectBtn"));
        assertSame(lookup, last());
        assertEquals(List.of(), sent());
    }

    @Test
    void decisionPickedFromTheLookup() {
        // Deploys the same resource twice, so the lookup has more than one deployment of the
        // decision; the filter below takes the first row whose key is discount.
        for (int version = 1; version <= 2; version++) {
            dmnRepositoryService.createDeployment().addClasspathResource("bpmexample/discount.dmn").deploy();
        }
        open(BusinessRuleTaskPropertiesFragment.class, "{\"$type\":\"bpmn:ServiceTask\",\"id\":\"rule1\",\"type\":\"dmn\"}");
        click(component("openDmnDecisionTableLookupBtn"));
        Table<DmnDecisionData> decisions = dialog("decisionsTable");
        decisions.setSelected(decisions.getItems().getItems().stream()
                .filter(d -> d.getKey().equals("discount")).findFirst().orElseThrow());
        click(dialog("selectBtn"));
        // One select yields two kinds of command: rule1's existing flowable:Field extension
        // elements are removed, then a decisionTableReferenceKey field holding the chosen key is
        // written.
        List<String> sent = sent();
        assertSent(sent, "removeExtensionElements", "\"elementId\":\"rule1\"", "\"flowable:Field\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"name\":\"decisionTableReferenceKey\"", "\"string\":\"discount\"");
        // Once a key is set, this button opens the decision table modeler screen.
        click(component("openDecisionTableModelerBtn"));
        assertTrue(last() instanceof DecisionTableModelerScreen);

        // The decision's result is read by a flow out of the task: its output column is the variable.
        open(SequenceFlowPropertiesFragment.class, "{\"$type\":\"bpmn:SequenceFlow\",\"id\":\"flow2\"}", XML.replace("</bpmn:process>",
                "<bpmn:serviceTask id=\"rule1\" name=\"Rule\" flowable:type=\"dmn\"><bpmn:extensionElements><flowable:field "
                        + "name=\"decisionTableReferenceKey\"><flowable:string>discount</flowable:string></flowable:field>"
                        + "</bpmn:extensionElements></bpmn:serviceTask></bpmn:process>")
                .replace("xmlns:jmix", "xmlns:flowable=\"http://flowable.org/bpmn\" xmlns:jmix"));
        set("conditionSourceLookup", ConditionSource.BUSINESS_RULE_TASK_RESULT);
        set("businessRuleTaskIdLookup", "rule1");
        // The panel finds the decision through the decisionTableReferenceKey field that rule1
        // carries in the injected XML, and fills the variable from it.
        assertEquals("discount", this.<ComboBox<String>>component("decisionTableOutputVariableNameLookup").getValue());
        // The value options are the output entries of the deployed discount table, in table order.
        assertEquals(List.of("0", "10", "15"), this.<ComboBox<String>>component("decisionTableOutputValueLookup")
                .getOptions().getOptions().collect(Collectors.toList()));
        set("decisionTableOutputValueLookup", "15");
        // Choosing 15 yields the expression ${discount==15} on flow2, plus condition details
        // recording the source, the task id and the variable name.
        sent = sent();
        assertSent(sent, "createOrUpdateNestedObject", "\"elementId\":\"flow2\"", "\"body\":\"${discount==15}\"");
        assertSent(sent, "createOrUpdateExtensionElement", "\"conditionSource\":\"businessRuleTaskResult\"",
                "\"businessRuleTaskId\":\"rule1\"", "\"decisionTableOutputVariableName\":\"discount\"");
    }
}
