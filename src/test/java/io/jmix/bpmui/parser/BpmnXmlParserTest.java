/*
 * Builds the parser from the two Spring configurations and runs its query methods on one BPMN
 * resource, which is read anew for each call. The tests check start-event variables, form fields,
 * screen form ids, user and business rule tasks, and error and message definitions. A last test
 * checks that malformed input fails.
 */
package io.jmix.bpmui.parser;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.model.BusinessRuleTaskModel;
import io.jmix.bpmui.model.ErrorDefinitionModel;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormOutcomeModel;
import io.jmix.bpmui.model.FormType;
import io.jmix.bpmui.model.MessageDefinitionModel;
import io.jmix.bpmui.model.MultiInstanceType;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.UserTaskModel;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class BpmnXmlParserTest {

    @Autowired
    BpmnXmlParser parser;

    String xml() throws IOException {
        // The resource is resolved relative to this class's package, so parser-test.bpmn must sit
        // beside it under io/jmix/bpmui/parser.
        return IOUtils.toString(getClass().getResourceAsStream("parser-test.bpmn"), StandardCharsets.UTF_8);
    }

    @Test
    void readsStartEventsAndForms() throws IOException {
        List<ProcessVariableModel> variables = parser.getProcessVariablesFromStartEvents(xml());
        // Compared as a list, so the parser must return the variables in exactly this order and
        // with no others.
        assertEquals(List.of("order", "priority", "amount"),
                variables.stream().map(ProcessVariableModel::getName).collect(Collectors.toList()));
        assertEquals("entity", variables.get(0).getType());
        // The first variable's first property carries the entity name.
        assertEquals("sample_Order", variables.get(0).getProperties().get(0).getValue());
        assertEquals("low", variables.get(1).getEnumValues().get(0).getValue());

        List<FormFieldModel> fields = parser.getFormFieldsWithUniqueId(xml());
        // Exactly two fields are expected, compared by business id in this order.
        assertEquals(List.of("manager", "comment"),
                fields.stream().map(FormFieldModel::getBusinessId).collect(Collectors.toList()));
        assertEquals("entity", fields.get(0).getType());
        assertEquals("sample_User", fields.get(0).getPropertiesMap().get("entityName"));

        // Screen form ids come back as plain strings, in the order given.
        assertEquals(List.of("order-start", "order-review"), parser.getJmixScreenFormIds(xml()));
    }

    @Test
    void readsTasksAndRootElements() throws IOException {
        // Map equality requires exactly one variable, mapped to its entity name.
        assertEquals(Map.of("invoice", "sample_Invoice"), parser.getProcessVariablesFromEntityDataTasks(xml()));

        List<UserTaskModel> tasks = parser.getUserTaskModels(xml());
        assertEquals(3, tasks.size());
        UserTaskModel approve = tasks.get(0);
        // The instance name joins the name and business id as Name (id); here Approve and approve
        // give Approve (approve).
        assertEquals("Approve (approve)", approve.getInstanceName());
        assertEquals(FormType.INPUT_DIALOG, approve.getFormData().getType());
        assertEquals(List.of("ok", "reject"), approve.getFormData().getOutcomes().stream()
                .map(FormOutcomeModel::getBusinessId).collect(Collectors.toList()));
        // Across the three tasks the asserts cover SEQUENTIAL, PARALLEL and NONE in turn.
        assertEquals(MultiInstanceType.SEQUENTIAL, approve.getMultiInstanceLoopCharacteristics().getMultiInstanceType());
        // Only the second task uses a screen form, so only it has a screen id; the other two are
        // input dialogs.
        assertEquals(FormType.JMIX_SCREEN, tasks.get(1).getFormData().getType());
        assertEquals("order-review", tasks.get(1).getFormData().getScreenId());
        assertEquals(MultiInstanceType.PARALLEL, tasks.get(1).getMultiInstanceLoopCharacteristics().getMultiInstanceType());
        assertEquals(FormType.INPUT_DIALOG, tasks.get(2).getFormData().getType());
        assertEquals(MultiInstanceType.NONE, tasks.get(2).getMultiInstanceLoopCharacteristics().getMultiInstanceType());

        List<BusinessRuleTaskModel> ruleTasks = parser.getBusinessRuleTaskModels(xml());
        assertEquals(1, ruleTasks.size());
        assertEquals("decide", ruleTasks.get(0).getBusinessId());
        // The decision reference is found as a task field by name and read with getString;
        // orElseThrow fails the test if the field is missing.
        assertEquals("risk", ruleTasks.get(0).getFields().stream()
                .filter(f -> "decisionTableReferenceKey".equals(f.getName())).findAny().orElseThrow().getString());

        List<ErrorDefinitionModel> errors = parser.getErrorDefinitions(xml());
        // Sorted by name in descending order because the parser's order is not asserted, so index
        // 0 is the last name alphabetically. sort also needs the returned list to be mutable.
        errors.sort(Comparator.comparing(ErrorDefinitionModel::getName).reversed());
        assertEquals("E2", errors.get(0).getErrorCode());
        assertEquals("err2", errors.get(0).getBusinessId());
        List<MessageDefinitionModel> messages = parser.getMessageDefinitions(xml());
        // Sorted ascending by name; the first message's instance name follows the same Name (id)
        // pattern.
        messages.sort(Comparator.comparing(MessageDefinitionModel::getName));
        assertEquals("Paid (msg1)", messages.get(0).getInstanceName());
    }

    @Test
    void malformedXmlFails() {
        // A truncated document must raise an unchecked exception; any RuntimeException subtype
        // passes.
        assertThrows(RuntimeException.class, () -> parser.getUserTaskModels("<bpmn:definitions"));
    }
}
