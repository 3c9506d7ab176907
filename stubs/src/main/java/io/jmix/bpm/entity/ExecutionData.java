// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import javax.persistence.Id;

/** An execution of a running process instance. */
@JmixEntity(name = "bpm_ExecutionData")
public class ExecutionData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected String parentId;
    @JmixProperty
    protected ExecutionData parent;
    @JmixProperty
    protected String activityId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public ExecutionData getParent() { return parent; }
    public void setParent(ExecutionData parent) { this.parent = parent; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
}
