/*
 * Unit-tests ModelElementsCreator, which turns the JSON description of a BPMN element into typed
 * model objects, inside a Spring context built from the BPM engine and BPM UI configurations. The
 * tests cover events typed by their eventDefinitions entry; a user task with assignment,
 * multi-instance, listener, property and form data; service tasks, sequence flows and lanes; and
 * the defaults left when attributes are absent. Fixtures are written with single quotes and turned
 * into JSON by json().
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmui.BpmUiConfiguration;
import io.jmix.bpmui.model.*;
import io.jmix.bpmui.util.BpmStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Both configurations are loaded so that the creator and whatever it depends on are available as
 * beans.
 */
@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class ModelElementsCreatorTest {

    @Autowired
    ModelElementsCreator creator;

    // Turns every single quote into a double quote, so fixtures need no escaping; as a result,
    // fixture text cannot contain an apostrophe.
    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    @Test
    void readsEventsByTheirDefinition() {
        String timer = json("{'$type':'bpmn:IntermediateCatchEvent','id':'wait','name':'Wait','eventDefinitions':"
                + "[{'$type':'bpmn:TimerEventDefinition','timeDuration':{'$type':'bpmn:FormalExpression','body':'PT1H'}}]}");
        // The event type comes from the $type of the entry in eventDefinitions, not from the
        // element's own $type.
        assertEquals("bpmn:TimerEventDefinition", creator.extractEventDefinitionType(timer));
        TimerEventModel timerModel = creator.createModelElement(TimerEventModel.class, timer);
        assertEquals("wait", timerModel.getBusinessId());
        // The BPMN id goes into businessId; the model's own id is a different value.
        assertNotEquals("wait", timerModel.getId());
        // The timer kind follows from which property is present: a timeDuration expression gives
        // TIME_DURATION, and its body, PT1H, becomes the duration.
        assertEquals(TimerDefinitionType.TIME_DURATION, timerModel.getTimerDescription().getTimerDefinitionType());
        assertEquals("PT1H", timerModel.getTimerDescription().getTimeDuration());

        String message = json("{'$type':'bpmn:EndEvent','id':'e1','eventDefinitions':"
                + "[{'$type':'bpmn:MessageEventDefinition','messageRef':{'$type':'bpmn:Message','id':'msg1'}}]}");
        assertEquals("bpmn:MessageEventDefinition", creator.extractEventDefinitionType(message));
        // Here messageRef is a nested object, and its id becomes the message reference.
        assertEquals("msg1", creator.createModelElement(MessageEventModel.class, message).getMessageRefModel().getMessageRef());

        String error = json("{'$type':'bpmn:BoundaryEvent','id':'b1','eventDefinitions':"
                + "[{'$type':'bpmn:ErrorEventDefinition','errorRef':'err1'}]}");
        // Here errorRef is a plain string, and it is read as the reference directly.
        assertEquals("err1", creator.createModelElement(ErrorEventModel.class, error).getErrorRefModel().getErrorRef());
        // An event with no eventDefinitions yields null rather than an error.
        assertNull(creator.extractEventDefinitionType(json("{'$type':'bpmn:EndEvent','id':'e2'}")));
    }

    @Test
    void readsUserTask() {
        UserTaskModel task = creator.createModelElement(UserTaskModel.class, json("{'$type':'bpmn:UserTask','id':'review',"
                + "'name':'Review','assignee':'${initiator}','assigneeSource':'processVariable','assigneeValue':'initiator',"
                + "'documentation':[{'$type':'bpmn:Documentation','text':'Check it'}],"
                + "'loopCharacteristics':{'$type':'bpmn:MultiInstanceLoopCharacteristics','isSequential':true,"
                + "'collectionSource':'processVariable','collection':'${managers}','elementVariable':'managers_item',"
                + "'completionCondition':{'$type':'bpmn:FormalExpression','body':'${nrOfCompletedInstances > 1}'}},"
                + "'extensionElements':{'$type':'bpmn:ExtensionElements','values':["
                + "{'$type':'flowable:TaskListener','event':'create','class':'com.example.Listener',"
                + "'fields':[{'$type':'flowable:Field','name':'level','string':{'$type':'flowable:String','body':'high'}}]},"
                + "{'$type':'flowable:ExecutionListener','event':'end','expression':'${done}'},"
                + "{'$type':'flowable:Properties','values':[{'$type':'flowable:Property','name':'color','value':'red'}]},"
                + "{'$type':'jmix:FormData','type':'default','fields':["
                + "{'$type':'jmix:FormField','id':'comment','caption':'Comment','type':'string','editable':'true',"
                + "'properties':[{'$type':'jmix:FormFieldProperty','name':'uiComponent','value':'textArea'}]}],"
                + "'outcomes':[{'$type':'jmix:FormOutcome','id':'approve','caption':'Approve'}]}]}}"));
        assertEquals("Review", task.getName());
        assertEquals("Check it", task.getDocumentation());
        AssignmentDetailsModel assignment = task.getAssignmentDetails();
        assertEquals(AssigneeSource.PROCESS_VARIABLE, assignment.getAssigneeSource());
        assertEquals("initiator", assignment.getAssigneeValue());
        // The fixture has no candidate fields, so USERS is the default candidate source.
        assertEquals(CandidateUsersSource.USERS, assignment.getCandidateUsersSource());
        MultiInstanceLoopCharacteristicsModel loop = task.getMultiInstanceLoopCharacteristics();
        // isSequential true maps to SEQUENTIAL, and the processVariable collection source maps to
        // PROCESS_VARIABLE.
        assertEquals(MultiInstanceType.SEQUENTIAL, loop.getMultiInstanceType());
        assertEquals(MultiAssigneeSource.PROCESS_VARIABLE, loop.getCollectionSource());
        assertEquals("${nrOfCompletedInstances > 1}", loop.getCompletionCondition());
        // Listeners, their fields and the extension properties are picked out of the
        // extensionElements values by their $type.
        assertEquals("com.example.Listener", task.getTaskListeners().get(0).getClassName());
        assertEquals("high", task.getTaskListeners().get(0).getFields().get(0).getString());
        assertEquals("${done}", task.getExecutionListeners().get(0).getExpression());
        assertEquals("red", task.getExtensionProperties().get(0).getValue());
        FormDataModel form = task.getFormData();
        // The form type string default maps to INPUT_DIALOG.
        assertEquals(FormType.INPUT_DIALOG, form.getType());
        assertEquals("comment", form.getFields().get(0).getBusinessId());
        // editable arrives as the string 'true' and is read as a Boolean.
        assertTrue(form.getFields().get(0).getEditable());
        // The field's list of name/value properties is exposed as a map keyed by name.
        assertEquals("textArea", form.getFields().get(0).getPropertiesMap().get("uiComponent"));
        assertEquals("approve", form.getOutcomes().get(0).getBusinessId());
    }

    @Test
    void readsServiceTaskSequenceFlowAndLane() {
        // These extensionElements carry no $type, yet their fields are still read; a field value
        // can come from stringValue or from expression.
        ServiceTaskModel service = creator.createModelElement(ServiceTaskModel.class, json("{'$type':'bpmn:ServiceTask',"
                + "'id':'s1','taskType':'javaDelegateClass','class':'com.example.Delegate','extensionElements':{'values':["
                + "{'$type':'flowable:Field','name':'a','stringValue':'1'},{'$type':'flowable:Field','name':'b','expression':'${x}'}]}}"));
        assertEquals("com.example.Delegate", service.getJavaDelegateClass());
        assertEquals("javaDelegateClass", service.getTaskType());
        // Fields keep their JSON order, so b, the second field, sits at index 1 with its
        // expression.
        assertEquals("${x}", service.getFields().get(1).getExpression());

        EntityDataTaskModel data = creator.createModelElement(EntityDataTaskModel.class,
                json("{'$type':'bpmn:ServiceTask','id':'s2','type':'jmix-create-entity'}"));
        assertEquals("jmix-create-entity", data.getTaskType());

        SequenceFlowModel flow = creator.createModelElement(SequenceFlowModel.class, json("{'$type':'bpmn:SequenceFlow','id':'f1',"
                + "'conditionExpression':{'$type':'bpmn:FormalExpression','body':'${ok}'},'extensionElements':{'values':["
                + "{'$type':'jmix:ConditionDetails','conditionSource':'userTaskOutcome','conditionType':'anyoneCompleted',"
                + "'userTaskId':'review','userTaskOutcome':'approve'}]}}"));
        // The conditionExpression object is unwrapped to its body string.
        assertEquals("${ok}", flow.getConditionExpression());
        assertEquals(ConditionSource.USER_TASK_OUTCOME, flow.getConditionDetails().getConditionSource());
        assertEquals("approve", flow.getConditionDetails().getUserTaskOutcome());

        LaneModel lane = creator.createModelElement(LaneModel.class, json("{'$type':'bpmn:Lane','id':'l1','extensionElements':"
                + "{'values':[{'$type':'jmix:AssignmentDetails','candidateGroups':'managers','candidateGroupsSource':'userGroups'}]}}"));
        assertEquals("managers", lane.getAssignmentDetails().getCandidateGroups());
    }

    @Test
    void missingAttributesGiveEmptyModels() {
        // A task with only type and id still gets non-null sub-models with defaults. Its listener
        // list is empty, the form is INPUT_DIALOG, multi-instance is NONE and the assignee source
        // is EXPRESSION; only the name stays null.
        UserTaskModel task = creator.createModelElement(UserTaskModel.class, json("{'$type':'bpmn:UserTask','id':'t1'}"));
        assertNull(task.getName());
        assertTrue(task.getTaskListeners().isEmpty());
        assertEquals(FormType.INPUT_DIALOG, task.getFormData().getType());
        assertEquals(MultiInstanceType.NONE, task.getMultiInstanceLoopCharacteristics().getMultiInstanceType());
        assertEquals(AssigneeSource.EXPRESSION, task.getAssignmentDetails().getAssigneeSource());
        // JSON with neither $type nor extension elements still yields condition details, with a
        // null source.
        assertNull(creator.createModelElement(SequenceFlowModel.class, json("{'id':'f2'}")).getConditionDetails().getConditionSource());
        // Malformed JSON makes event type extraction throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> creator.extractEventDefinitionType("{"));
        // Example: customerName is split at the capital and the first letter is capitalised,
        // giving Customer name.
        assertEquals("Customer name", BpmStringUtils.camelCaseToWords("customerName"));
    }
}
