// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.Date;
import javax.persistence.Id;

/** A historic execution of a DMN decision. */
@JmixEntity(name = "bpm_DmnHistoricDecisionExecutionData")
public class DmnHistoricDecisionExecutionData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String decisionKey;
    @JmixProperty
    protected String decisionName;
    @JmixProperty
    protected String instanceId;
    @JmixProperty
    protected String activityId;
    @JmixProperty
    protected Date startTime;
    @JmixProperty
    protected Date endTime;
    @JmixProperty
    protected String executionJson;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDecisionKey() { return decisionKey; }
    public void setDecisionKey(String decisionKey) { this.decisionKey = decisionKey; }
    public String getDecisionName() { return decisionName; }
    public void setDecisionName(String decisionName) { this.decisionName = decisionName; }
    public String getInstanceId() { return instanceId; }
    public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
    public String getExecutionJson() { return executionJson; }
    public void setExecutionJson(String executionJson) { this.executionJson = executionJson; }
}
