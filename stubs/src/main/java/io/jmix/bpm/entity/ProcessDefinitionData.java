// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import javax.persistence.Id;

/** A deployed process definition. */
@JmixEntity(name = "bpm_ProcessDefinitionData")
public class ProcessDefinitionData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String key;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected Integer version;
    @JmixProperty
    protected String description;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getVersion() { return version; }
    public void setVersion(Integer version) { this.version = version; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
