// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.Date;
import javax.persistence.Id;

/** A historic activity instance. */
@JmixEntity(name = "bpm_HistoricActivityInstanceData")
public class HistoricActivityInstanceData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String activityId;
    @JmixProperty
    protected String activityName;
    @JmixProperty
    protected String activityType;
    @JmixProperty
    protected String assignee;
    @JmixProperty
    protected Date startTime;
    @JmixProperty
    protected Date endTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getActivityType() { return activityType; }
    public void setActivityType(String activityType) { this.activityType = activityType; }
    public String getAssignee() { return assignee; }
    public void setAssignee(String assignee) { this.assignee = assignee; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
}
