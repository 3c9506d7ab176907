/*
 * Shows and edits the live runtime state of one process instance. setProcessInstanceData loads
 * variables, active tasks, executions and dead-letter jobs from Flowable's runtime, task and
 * management services into containers, then expands the executions tree. The tree selection drives
 * the other three lists. Each of their fill methods reads the selected execution id and falls back
 * to the process instance when none is selected. A change of the executions container's current
 * item refills all three. Tab captions are reformatted with the row count after each fill.
 * Variable create, edit and remove, and task reassign, change engine state and then refresh or
 * trim the matching container.
 */
package io.jmix.bpmui.screen.processinstance;

import com.google.common.base.Strings;

import io.jmix.bpm.entity.ExecutionData;
import io.jmix.bpm.entity.JobData;
import io.jmix.bpm.entity.ProcessInstanceData;
import io.jmix.bpm.entity.TaskData;
import io.jmix.bpm.entity.VariableInstanceData;
import io.jmix.bpm.util.FlowableEntitiesConverter;
import io.jmix.bpmui.screen.processvariable.VariableInstanceDataEdit;
import io.jmix.bpmui.screen.taskreassign.TaskReassignScreen;
import io.jmix.core.MetadataTools;
import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.Action;
import io.jmix.ui.component.TabSheet;
import io.jmix.ui.component.Table;
import io.jmix.ui.component.Tree;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.InstanceContainer;
import io.jmix.ui.screen.MessageBundle;
import io.jmix.ui.screen.OpenMode;
import io.jmix.ui.screen.ScreenFragment;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.Target;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.flowable.engine.ManagementService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_ProcessInstanceEditRuntimeFragment")
@UiDescriptor("process-instance-edit-runtime-fragment.xml")
public class ProcessInstanceEditRuntimeFragment extends ScreenFragment {

    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private ManagementService managementService;

    @Autowired
    private FlowableEntitiesConverter entitiesConverter;

    @Autowired
    private MessageBundle messageBundle;
    @Autowired
    private MetadataTools metadataTools;

    @Autowired
    private ScreenBuilders screenBuilders;

    @Autowired
    private CollectionContainer<ExecutionData> executionsDc;
    @Autowired
    private CollectionContainer<VariableInstanceData> variablesDc;
    @Autowired
    private Tree<ExecutionData> executionsTree;
    @Autowired
    private CollectionContainer<JobData> jobsDc;
    @Autowired
    private CollectionContainer<TaskData> tasksDc;
    @Autowired
    private Table<TaskData> tasksTable;
    @Autowired
    private Table<VariableInstanceData> variablesTable;
    @Autowired
    private TabSheet tabsheet;

    /**
     * Set by setProcessInstanceData. Its id is the fallback whenever no execution is selected in
     * the tree.
     */
    protected ProcessInstanceData processInstanceData;


    /**
     * Variables, tasks and jobs are filled without waiting for a tree selection, so unless an
     * execution is already selected they show process-instance-wide results. expandTree runs last,
     * after fillExecutionsDc has linked parents, so child executions appear nested and open.
     */
    public void setProcessInstanceData(ProcessInstanceData processInstanceData) {
        this.processInstanceData = processInstanceData;

        initVariablesTable();
        fillVariablesDc();
        fillTaskDc();
        initTasksTable();
        fillExecutionsDc();
        fillJobsDc();

        executionsTree.expandTree();
    }

    protected void initVariablesTable() {
        // Same formatting rules as the history fragment's value column, but keyed on getTypeName,
        // and "file-description" takes the instance-name branch. A null value shows as an empty
        // string.
        variablesTable.addGeneratedColumn("value", variableInstance -> {
            Object value = variableInstance.getValue();
            switch (variableInstance.getTypeName()) {
                case "file-description":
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

    protected void fillVariablesDc() {
        // Only local variables are read. With an execution selected, that execution's own
        // variables are listed, not those it inherits. With none selected, the process instance's
        // local variables are listed.
        String selectedExecutionId = getSelectedExecutionId();
        if (Strings.isNullOrEmpty(selectedExecutionId)) {
            selectedExecutionId = processInstanceData.getId(); /* show local variables of the process instance */
        }

        // The engine map is keyed by variable name, so toMap sees unique keys. Only the converted
        // values reach the container.
        Map<String, VariableInstanceData> variableInstances = runtimeService.getVariableInstancesLocal(selectedExecutionId)
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entitiesConverter.createVariableInstanceData(entry.getValue())));

        variablesDc.setItems(variableInstances.values());

        // The tab must exist in the descriptor, otherwise an IllegalArgumentException is thrown.
        // With 3 variables the caption is formatted from "variablesTabCaption" with 3.
        Optional.ofNullable(tabsheet.getTab("variablesTab"))
                .orElseThrow(IllegalArgumentException::new)
                .setCaption(messageBundle.formatMessage("variablesTabCaption", variableInstances.size()));
    }

    protected void fillTaskDc() {
        List<TaskData> tasks;
        String selectedExecutionId = getSelectedExecutionId();
        // No selection lists every active task of the process instance. A selection lists only
        // tasks bound to that exact execution.
        if (Strings.isNullOrEmpty(selectedExecutionId)) {
            tasks = taskService.createTaskQuery()
                    .processInstanceId(processInstanceData.getId())
                    .list().stream()
                    .map(entitiesConverter::createTaskData)
                    .collect(Collectors.toList());
        } else {
            tasks = taskService.createTaskQuery()
                    .executionId(selectedExecutionId)
                    .list().stream()
                    .map(entitiesConverter::createTaskData)
                    .collect(Collectors.toList());
        }

        // The caption count uses the same list that was just loaded, so it always matches the rows
        // shown.
        tasksDc.setItems(tasks);

        Optional.ofNullable(tabsheet.getTab("tasksTab"))
                .orElseThrow(IllegalArgumentException::new)
                .setCaption(messageBundle.formatMessage("tasksTabCaption", tasks.size()));
    }

    protected void initTasksTable() {
        // Plain-text assignee taken from the converted TaskData.
        tasksTable.addGeneratedColumn("assignee", entity -> {
            return new Table.PlainTextCell(entity.getAssignee());
        });
    }

    /**
     * Loads every execution of the instance, then resolves parent links within that same list so
     * the tree can nest them. Example: A has no parent id and B has parentId A, so B.parent
     * becomes A and A stays a root. A parent id not found in the list leaves the parent null.
     */
    protected void fillExecutionsDc() {
        List<ExecutionData> executions = runtimeService.createExecutionQuery()
                .processInstanceId(processInstanceData.getId())
                .list().stream()
                .map(entitiesConverter::createExecutionData)
                .collect(Collectors.toList());

        for (ExecutionData execution : executions) {
            if (!Strings.isNullOrEmpty(execution.getParentId())) {
                ExecutionData parentExecution = executions.stream()
                        .filter(executionData -> executionData.getId().equals(execution.getParentId()))
                        .findAny().orElse(null);
                execution.setParent(parentExecution);
            }
        }

        executionsDc.setItems(executions);
    }

    protected void fillJobsDc() {
        List<JobData> jobs;
        String selectedExecutionId = getSelectedExecutionId();
        if (Strings.isNullOrEmpty(selectedExecutionId)) {
            // Only dead-letter jobs are queried, i.e. jobs the engine stopped retrying. They are
            // scoped like tasks: the whole instance, or one selected execution.
            jobs = managementService.createDeadLetterJobQuery()
                    .processInstanceId(processInstanceData.getId())
                    .list().stream()
                    .map(entitiesConverter::createJobData)
                    .collect(Collectors.toList());
        } else {
            jobs = managementService.createDeadLetterJobQuery()
                    .executionId(selectedExecutionId)
                    .list().stream()
                    .map(entitiesConverter::createJobData)
                    .collect(Collectors.toList());
        }

        jobsDc.setItems(jobs);
        Optional.ofNullable(tabsheet.getTab("jobsTab"))
                .orElseThrow(IllegalArgumentException::new)
                .setCaption(messageBundle.formatMessage("failedJobsTabCaption", jobs.size()));
    }

    @Subscribe("variablesTable.create")
    public void onVariablesTableCreate(Action.ActionPerformedEvent event) {
        // A new variable defaults to type "string" and to the selected execution, or else to the
        // process instance. The list reloads only when the editor closes with commit-and-close, so
        // a cancel leaves it untouched.
        screenBuilders.editor(variablesTable)
                .withScreenClass(VariableInstanceDataEdit.class)
                .newEntity()
                .withInitializer(variableInstanceData -> {
                    variableInstanceData.setTypeName("string");
                    String selectedExecutionId = getSelectedExecutionId();
                    variableInstanceData.setExecutionId(!Strings.isNullOrEmpty(selectedExecutionId)
                            ? selectedExecutionId
                            : processInstanceData.getId()); /* default local variable */
                })
                .withAfterCloseListener(afterCloseEvent -> {
                    if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                        fillVariablesDc();
                    }
                })
                .build()
                .show();
    }

    @Subscribe("variablesTable.edit")
    public void onVariablesTableEdit(Action.ActionPerformedEvent event) {
        // The editor is built for the table's selected variable. setupForEditing is called after
        // build and before show. As with create, only commit-and-close triggers a reload.
        VariableInstanceDataEdit editor = screenBuilders.editor(variablesTable)
                .withScreenClass(VariableInstanceDataEdit.class)
                .withAfterCloseListener(afterCloseEvent -> {
                    if (afterCloseEvent.getCloseAction() == WINDOW_COMMIT_AND_CLOSE_ACTION) {
                        fillVariablesDc();
                    }
                })
                .build();

        editor.setupForEditing();
        editor.show();
    }

    @Subscribe("variablesTable.remove")
    protected void onVariablesTableRemove(Action.ActionPerformedEvent event) {
        // Each selected variable is dropped from the container and deleted from its own execution
        // by name. With two rows selected, two removeVariable calls run. No reload follows, so the
        // container is edited directly.
        Set<VariableInstanceData> variablesToRemove = variablesTable.getSelected();
        for (VariableInstanceData variable : variablesToRemove) {
            variablesDc.getMutableItems().remove(variable);
            runtimeService.removeVariable(variable.getExecutionId(), variable.getName());
        }
    }

    @Subscribe("tasksTable.reassignTask")
    public void onTasksTableReassignTask(Action.ActionPerformedEvent event) {
        // The dialog receives the table's selected tasks. After it closes, however it closes,
        // tasks are refilled so new assignees show.
        TaskReassignScreen taskReassignScreen = screenBuilders.screen(this)
                .withScreenClass(TaskReassignScreen.class)
                .withOpenMode(OpenMode.DIALOG)
                .withAfterCloseListener(taskReassignScreenAfterScreenCloseEvent -> fillTaskDc())
                .build();
        taskReassignScreen.setTaskDataList(tasksTable.getSelected());
        taskReassignScreen.show();
    }

    /**
     * Fires when the executions container's current item changes, which follows the tree
     * selection. The three dependent lists reload for the new execution, or for the instance when
     * the selection is cleared.
     */
    @Subscribe(id = "executionsDc", target = Target.DATA_CONTAINER)
    public void onExecutionsDcItemChange(InstanceContainer.ItemChangeEvent<ExecutionData> event) {
        fillVariablesDc();
        fillTaskDc();
        fillJobsDc();
    }

    /**
     * Returns null when nothing is selected. Callers treat null or an empty id as "use the whole
     * process instance".
     */
    protected String getSelectedExecutionId() {
        ExecutionData executionData = executionsTree.getSingleSelected();
        return executionData != null ? executionData.getId() : null;
    }

}
