// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import javax.persistence.Id;

/** A runtime variable. */
@JmixEntity(name = "bpm_VariableInstanceData")
public class VariableInstanceData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected String typeName;
    @JmixProperty
    protected Object value;
    @JmixProperty
    protected String executionId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public String getExecutionId() { return executionId; }
    public void setExecutionId(String executionId) { this.executionId = executionId; }
}
