// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.Date;
import javax.persistence.Id;

/** A historic variable. */
@JmixEntity(name = "bpm_HistoricVariableInstanceData")
public class HistoricVariableInstanceData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected String variableTypeName;
    @JmixProperty
    protected Object value;
    @JmixProperty
    protected Date createTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVariableTypeName() { return variableTypeName; }
    public void setVariableTypeName(String variableTypeName) { this.variableTypeName = variableTypeName; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
}
