// Part of the host stand-in.
package io.jmix.bpm.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.List;
import java.util.UUID;
import javax.persistence.Id;

/** A call of a Spring bean method. */
@JmixEntity(name = "bpm_BeanMethodModel")
public class BeanMethodModel {
    @JsonIgnore
    @Id
    @JmixProperty
    protected UUID id = UUID.randomUUID();
    @JmixProperty
    protected String beanName;
    @JmixProperty
    protected String methodName;
    @JmixProperty
    protected List<BeanMethodParamModel> methodParams;

    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = id; }
    public String getBeanName() { return beanName; }
    public void setBeanName(String beanName) { this.beanName = beanName; }
    public String getMethodName() { return methodName; }
    public void setMethodName(String methodName) { this.methodName = methodName; }
    public List<BeanMethodParamModel> getMethodParams() { return methodParams; }
    public void setMethodParams(List<BeanMethodParamModel> methodParams) { this.methodParams = methodParams; }
}
