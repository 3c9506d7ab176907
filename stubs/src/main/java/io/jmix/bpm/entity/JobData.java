// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.Date;
import javax.persistence.Id;

/** A job of the engine. */
@JmixEntity(name = "bpm_JobData")
public class JobData {
    @Id
    @JmixProperty
    protected String id;
    @JmixProperty
    protected String elementName;
    @JmixProperty
    protected Integer retries;
    @JmixProperty
    protected String exceptionMessage;
    @JmixProperty
    protected Date dueDate;
    @JmixProperty
    protected Date createTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getElementName() { return elementName; }
    public void setElementName(String elementName) { this.elementName = elementName; }
    public Integer getRetries() { return retries; }
    public void setRetries(Integer retries) { this.retries = retries; }
    public String getExceptionMessage() { return exceptionMessage; }
    public void setExceptionMessage(String exceptionMessage) { this.exceptionMessage = exceptionMessage; }
    public Date getDueDate() { return dueDate; }
    public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
}
