// Part of the host stand-in.
package io.jmix.bpm.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.UUID;
import javax.persistence.Id;

/** An entity attribute value set by an entity data task. */
@JmixEntity(name = "bpm_EntityAttributeModel")
public class EntityAttributeModel {
    @JsonIgnore
    @Id
    @JmixProperty
    protected UUID id = UUID.randomUUID();
    @JmixProperty
    protected String name;
    @JmixProperty
    protected String valueType;
    @JmixProperty
    protected String value;
    @JmixProperty
    protected BeanMethodModel springBean;

    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public BeanMethodModel getSpringBean() { return springBean; }
    public void setSpringBean(BeanMethodModel springBean) { this.springBean = springBean; }
}
