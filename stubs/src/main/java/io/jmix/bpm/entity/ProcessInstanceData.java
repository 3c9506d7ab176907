// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.Date;
import javax.persistence.Id;

/** A running process instance. */
@JmixEntity(name = "bpm_ProcessInstanceData")
public class ProcessInstanceData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected String businessKey;
    @JmixProperty
    protected String processDefinitionId;
    @JmixProperty
    protected String processDefinitionName;
    @JmixProperty
    protected Integer processDefinitionVersion;
    @JmixProperty
    protected Date startTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public String getProcessDefinitionId() { return processDefinitionId; }
    public void setProcessDefinitionId(String processDefinitionId) { this.processDefinitionId = processDefinitionId; }
    public String getProcessDefinitionName() { return processDefinitionName; }
    public void setProcessDefinitionName(String processDefinitionName) { this.processDefinitionName = processDefinitionName; }
    public Integer getProcessDefinitionVersion() { return processDefinitionVersion; }
    public void setProcessDefinitionVersion(Integer processDefinitionVersion) { this.processDefinitionVersion = processDefinitionVersion; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
}
