/*
 * Shows the recorded history of one process instance. Once setProcessInstanceData receives the
 * instance, Flowable's history and DMN history services are queried by its id for tasks, activity
 * instances, variable instances and decision executions. Each result is converted to a UI entity
 * and loaded into its own collection container, and generated columns for the assignee and the
 * variable value are added to the tables in the same call. The fill methods read
 * processInstanceData's id, so the setter must run before any of them. The decision table's edit
 * action opens a details dialog for the selected execution.
 */
package io.jmix.bpmui.screen.processinstance;

import io.jmix.bpm.entity.DmnHistoricDecisionExecutionData;
import io.jmix.bpm.entity.HistoricActivityInstanceData;
import io.jmix.bpm.entity.HistoricVariableInstanceData;
import io.jmix.bpm.entity.ProcessInstanceData;
import io.jmix.bpm.entity.TaskData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.screen.processinstance.decisiondetails.DecisionDetailsScreen;
import io.jmix.core.MetadataTools;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.Table;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.List;
import java.util.stream.Collectors;

import org.flowable.dmn.api.DmnHistoryService;
import org.flowable.engine.HistoryService;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ProcessInstanceEditHistoryFragment")
@UiDescriptor("process-instance-edit-history-fragment.xml")
public class ProcessInstanceEditHistoryFragment extends ScreenFragment {

    @Autowired
    private HistoryService historyService;
    @Autowired
    private DmnHistoryService dmnHistoryService;
    @Autowired
    private FlowableEntitiesConverter entitiesConverter;
    @Autowired
    private ScreenBuilders screenBuilders;
    @Autowired
    private MetadataTools metadataTools;

    @Autowired
    private CollectionContainer<HistoricVariableInstanceData> historicVariableInstancesDc;
    @Autowired
    private CollectionContainer<HistoricActivityInstanceData> historicActivityInstancesDc;
    @Autowired
    private CollectionContainer<TaskData> tasksDc;
    @Autowired
    private CollectionContainer<DmnHistoricDecisionExecutionData> dmnHistoricDecisionExecutionsDc;
    @Autowired
    private Table<TaskData> tasksTable;
    @Autowired
    private Table<HistoricVariableInstanceData> historicVariableInstancesTable;
    @Autowired
    private Table<HistoricActivityInstanceData> historicActivityInstancesTable;
    @Autowired
    private Table<DmnHistoricDecisionExecutionData> dmnHistoricDecisionExecutionsTable;

    /**
     * Set only by setProcessInstanceData; every fill method dereferences its id, so it must be
     * non-null before they run.
     */
    protected ProcessInstanceData processInstanceData;

    /**
     * Entry point for the host screen: loads all four containers and adds the generated columns.
     */
    public void setProcessInstanceData(ProcessInstanceData processInstanceData) {
        this.processInstanceData = processInstanceData;

        fillTaskDc();
        fillHistoricActivityInstancesDc();
        initTasksTable();

        fillDmnHistoricDecisionExecutionsDc();
        initHistoricActivityInstancesTable();

        fillHistoricVariableInstancesDc();
        initHistoricVariableInstancesTable();
    }

    protected void fillTaskDc() {
        // The historic task query returns both finished and still-open tasks, ordered newest start
        // time first, so the most recently started task is the top row.
        List<TaskData> tasks = historyService.createHistoricTaskInstanceQuery()
                .processInstanceId(processInstanceData.getId())
                .orderByHistoricTaskInstanceStartTime()
                .desc()
                .list().stream()
                .map(entitiesConverter::createTaskData)
                .collect(Collectors.toList());

        tasksDc.setItems(tasks);
    }

    protected void fillHistoricActivityInstancesDc() {
        // Same ordering as the tasks: the activity started last comes first.
        List<HistoricActivityInstanceData> historicActivityInstances = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceData.getId())
                .orderByHistoricActivityInstanceStartTime()
                .desc()
                .list().stream()
                .map(entitiesConverter::createHistoricActivityInstanceData)
                .collect(Collectors.toList());

        historicActivityInstancesDc.setItems(historicActivityInstances);
    }

    protected void fillHistoricVariableInstancesDc() {
        // No ordering is requested here, so rows keep the order the history query returns.
        List<HistoricVariableInstanceData> historicVariableInstances = historyService.createHistoricVariableInstanceQuery()
                .processInstanceId(processInstanceData.getId())
                .list().stream()
                .map(entitiesConverter::createHistoricVariableInstanceData)
                .collect(Collectors.toList());

        historicVariableInstancesDc.setItems(historicVariableInstances);
    }

    protected void initTasksTable() {
        // Renders the assignee as plain text from the converted TaskData instead of a bound
        // property.
        tasksTable.addGeneratedColumn("assignee", entity -> new Table.PlainTextCell(entity.getAssignee()));
    }

    protected void fillDmnHistoricDecisionExecutionsDc() {
        // Decisions are matched with instanceId set to the process instance id, which links each
        // execution to the process that ran it.
        List<DmnHistoricDecisionExecutionData> dmnHistoricDecisionExecutions = dmnHistoryService.createHistoricDecisionExecutionQuery()
                .instanceId(processInstanceData.getId())
                .list().stream()
                .map(entitiesConverter::createDmnHistoricDecisionExecutionData)
                .collect(Collectors.toList());

        dmnHistoricDecisionExecutionsDc.setItems(dmnHistoricDecisionExecutions);
    }

    protected void initHistoricActivityInstancesTable() {
        // Same plain-text assignee rendering as for tasks, applied to activity rows.
        historicActivityInstancesTable.addGeneratedColumn("assignee",
                entity -> new Table.PlainTextCell(entity.getAssignee()));
    }

    protected void initHistoricVariableInstancesTable() {
        // Picks the display by the stored variable type name. "file" and "entity" show the
        // instance name of the value. "entity-list" casts the value to a List and joins each
        // element's instance name with ", ", so a list of two entities named A and B shows "A, B".
        // Any other type uses toString. A null value shows as an empty string in every branch.
        historicVariableInstancesTable.addGeneratedColumn("value", variableInstance -> {
            Object value = variableInstance.getValue();
            switch (variableInstance.getVariableTypeName()) {
                case "file":
                case "entity":
                    return new Table.PlainTextCell(value != null ? metadataTools.getInstanceName(value) : "");
                case "entity-list":
                    return new Table.PlainTextCell(value != null ?
                            ((List<?>) value).stream()
                                    .map(v -> metadataTools.getInstanceName(v))
                                    .collect(Collectors.joining(", ")) : "");
                default:
                    return new Table.PlainTextCell(value != null ? value.toString() : "");
            }
        });
    }

    /**
     * editor(table) takes the table's selected decision execution as the entity. The dialog opens
     * with DecisionDetailsScreen instead of the default editor for that entity.
     */
    @Subscribe("dmnHistoricDecisionExecutionsTable.edit")
    public void onDmnHistoricDecisionExecutionsTableEdit(Action.ActionPerformedEvent event) {
        screenBuilders.editor(dmnHistoricDecisionExecutionsTable)
                .withScreenClass(DecisionDetailsScreen.class)
                .withOpenMode(OpenMode.DIALOG)
                .build()
                .show();
    }

}
