/*
 * Checks the task outcome condition types, then runs them in a real process. It first asserts that
 * there are three type names in a fixed order, checks one caption, and checks that an unknown name
 * gives null. It then builds one conditional sequence flow per type, leading from an inclusive
 * gateway. It deploys a process whose review user task runs as two parallel instances. For each
 * case it completes those instances with the given outcomes and reads which target tasks the
 * process reached. Every case starts a fresh process instance, so the cases share the deployment
 * but no runtime state.
 */
package io.jmix.bpmui.screen.modeler.properties.sequenceflow.conditiontypes;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpm.service.BpmTaskService;
import io.jmix.bpmui.BpmUiConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

@SpringJUnitConfig({BpmConfiguration.class, BpmUiConfiguration.class})
class TaskOutcomeConditionTypesTest {

    @Autowired
    TaskOutcomeConditionTypeManager manager;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    BpmTaskService bpmTaskService;

    @Test
    void expressionsChooseThePathOfAMultiInstanceTask() {
        // The order is asserted, so getConditionTypes must keep returning anyoneCompleted,
        // everyoneCompleted, noOneCompleted in that order.
        assertEquals(List.of("anyoneCompleted", "everyoneCompleted", "noOneCompleted"),
                manager.getConditionTypes().stream().map(TaskOutcomeConditionType::getName).collect(Collectors.toList()));
        assertEquals("No one completed with the outcome", manager.getConditionTypeByName("noOneCompleted").getCaption());
        assertNull(manager.getConditionTypeByName("unknown"));

        StringBuilder flows = new StringBuilder();
        for (TaskOutcomeConditionType type : manager.getConditionTypes()) {
            // Each type yields a flow with id to_<name> from gw to a user task with the same id as
            // the type name, because %1$s is reused. The condition is what the type builds for
            // task review and outcome approve, and CDATA keeps its characters out of XML parsing.
            flows.append(String.format("<sequenceFlow id='to_%1$s' sourceRef='gw' targetRef='%1$s'>"
                    + "<conditionExpression><![CDATA[%2$s]]></conditionExpression></sequenceFlow>"
                    + "<userTask id='%1$s'/>", type.getName(), type.buildConditionExpression("review", "approve")));
        }
        // With loopCardinality 2 and isSequential false, review creates two tasks and leaves only
        // after both complete. The inclusive gateway then takes every flow whose condition holds,
        // so more than one target task can be open at once.
        repositoryService.createDeployment().addString("outcomes.bpmn20.xml", "<definitions "
                + "xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' targetNamespace='test'><process id='outcomes'>"
                + "<startEvent id='start'/><sequenceFlow id='f1' sourceRef='start' targetRef='review'/>"
                + "<userTask id='review'><multiInstanceLoopCharacteristics isSequential='false'>"
                + "<loopCardinality>2</loopCardinality></multiInstanceLoopCharacteristics></userTask>"
                + "<sequenceFlow id='f2' sourceRef='review' targetRef='gw'/><inclusiveGateway id='gw'/>"
                + flows + "</process></definitions>").deploy();

        // Two approvals satisfy both anyone and everyone, one approve with one reject satisfies
        // only anyone, and two rejects satisfy only noOneCompleted.
        assertEquals(Set.of("anyoneCompleted", "everyoneCompleted"), run("approve", "approve"));
        assertEquals(Set.of("anyoneCompleted"), run("approve", "reject"));
        assertEquals(Set.of("noOneCompleted"), run("reject", "reject"));
    }

    // Completes one open review task per given outcome, in order. It returns the definition keys
    // of the tasks still open, which are the gateway targets that were taken. Each step takes the
    // first open review task because completing it removes it from the next query. Passing more
    // outcomes than the two instances would make get(0) throw on an empty list.
    Set<String> run(String... outcomes) {
        String instanceId = runtimeService.startProcessInstanceByKey("outcomes").getId();
        for (String outcome : outcomes) {
            Task task = taskService.createTaskQuery().processInstanceId(instanceId).taskDefinitionKey("review")
                    .list().get(0);
            bpmTaskService.completeTaskWithOutcome(task.getId(), outcome, null);
        }
        return taskService.createTaskQuery().processInstanceId(instanceId).list().stream()
                .map(Task::getTaskDefinitionKey).collect(Collectors.toSet());
    }
}
