// Part of the host stand-in.
package io.jmix.bpm.util;

import io.jmix.bpm.entity.*;
import org.flowable.dmn.api.DmnDecision;
import org.flowable.dmn.api.DmnHistoricDecisionExecution;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.Execution;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.job.api.Job;
import org.flowable.task.api.TaskInfo;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.variable.api.history.HistoricVariableInstance;
import org.flowable.variable.api.persistence.entity.VariableInstance;
import org.springframework.stereotype.Component;

/** Copies the engine's objects into the data entities the screens show; a null object gives null. */
@Component("bpm_FlowableEntitiesConverter")
public class FlowableEntitiesConverter {

    public TaskData createTaskData(TaskInfo task) {
        TaskData data = new TaskData();
        data.setId(task.getId());
        data.setName(task.getName());
        data.setDescription(task.getDescription());
        data.setAssignee(task.getAssignee());
        data.setProcessInstanceId(task.getProcessInstanceId());
        data.setProcessDefinitionId(task.getProcessDefinitionId());
        data.setCreateTime(task.getCreateTime());
        data.setDueDate(task.getDueDate());
        if (task instanceof HistoricTaskInstance) {
            data.setEndTime(((HistoricTaskInstance) task).getEndTime());
        }
        return data;
    }

    public ProcessDefinitionData createProcessDefinitionData(ProcessDefinition definition) {
        if (definition == null) {
            return null;
        }
        ProcessDefinitionData data = new ProcessDefinitionData();
        data.setId(definition.getId());
        data.setKey(definition.getKey());
        data.setName(definition.getName());
        data.setVersion(definition.getVersion());
        data.setDescription(definition.getDescription());
        return data;
    }

    public ProcessInstanceData createProcessInstanceData(ProcessInstance instance) {
        if (instance == null) {
            return null;
        }
        ProcessInstanceData data = new ProcessInstanceData();
        data.setId(instance.getId());
        data.setName(instance.getName());
        data.setBusinessKey(instance.getBusinessKey());
        data.setProcessDefinitionId(instance.getProcessDefinitionId());
        data.setProcessDefinitionName(instance.getProcessDefinitionName());
        data.setProcessDefinitionVersion(instance.getProcessDefinitionVersion());
        data.setStartTime(instance.getStartTime());
        return data;
    }

    public ExecutionData createExecutionData(Execution execution) {
        ExecutionData data = new ExecutionData();
        data.setId(execution.getId());
        data.setName(execution.getName());
        data.setParentId(execution.getParentId());
        data.setActivityId(execution.getActivityId());
        return data;
    }

    public JobData createJobData(Job job) {
        JobData data = new JobData();
        data.setId(job.getId());
        data.setElementName(job.getElementName());
        data.setRetries(job.getRetries());
        data.setExceptionMessage(job.getExceptionMessage());
        data.setDueDate(job.getDuedate());
        data.setCreateTime(job.getCreateTime());
        return data;
    }

    public VariableInstanceData createVariableInstanceData(VariableInstance variable) {
        VariableInstanceData data = new VariableInstanceData();
        data.setId(variable.getId());
        data.setName(variable.getName());
        data.setTypeName(variable.getTypeName());
        data.setValue(variable.getValue());
        data.setExecutionId(variable.getExecutionId());
        return data;
    }

    public HistoricActivityInstanceData createHistoricActivityInstanceData(HistoricActivityInstance activity) {
        HistoricActivityInstanceData data = new HistoricActivityInstanceData();
        data.setId(activity.getId());
        data.setActivityId(activity.getActivityId());
        data.setActivityName(activity.getActivityName());
        data.setActivityType(activity.getActivityType());
        data.setAssignee(activity.getAssignee());
        data.setStartTime(activity.getStartTime());
        data.setEndTime(activity.getEndTime());
        return data;
    }

    public HistoricVariableInstanceData createHistoricVariableInstanceData(HistoricVariableInstance variable) {
        HistoricVariableInstanceData data = new HistoricVariableInstanceData();
        data.setId(variable.getId());
        data.setName(variable.getVariableName());
        data.setVariableTypeName(variable.getVariableTypeName());
        data.setValue(variable.getValue());
        data.setCreateTime(variable.getCreateTime());
        return data;
    }

    public DmnDecisionData createDmnDecisionTableData(DmnDecision decision) {
        if (decision == null) {
            return null;
        }
        DmnDecisionData data = new DmnDecisionData();
        data.setId(decision.getId());
        data.setKey(decision.getKey());
        data.setName(decision.getName());
        data.setVersion(decision.getVersion());
        return data;
    }

    public DmnHistoricDecisionExecutionData createDmnHistoricDecisionExecutionData(DmnHistoricDecisionExecution execution) {
        DmnHistoricDecisionExecutionData data = new DmnHistoricDecisionExecutionData();
        data.setId(execution.getId());
        data.setDecisionKey(execution.getDecisionKey());
        data.setDecisionName(execution.getDecisionName());
        data.setInstanceId(execution.getInstanceId());
        data.setActivityId(execution.getActivityId());
        data.setStartTime(execution.getStartTime());
        data.setEndTime(execution.getEndTime());
        data.setExecutionJson(execution.getExecutionJson());
        return data;
    }
}
