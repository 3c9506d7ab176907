// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import javax.persistence.Id;

/** A deployed DMN decision. */
@JmixEntity(name = "bpm_DmnDecisionData")
public class DmnDecisionData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String key;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected Integer version;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getVersion() { return version; }
    public void setVersion(Integer version) { this.version = version; }
}
