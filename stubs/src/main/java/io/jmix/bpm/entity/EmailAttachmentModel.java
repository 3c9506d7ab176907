// Part of the host stand-in.
package io.jmix.bpm.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.UUID;
import javax.persistence.Id;

/** An attachment of a send-email task. */
@JmixEntity(name = "bpm_EmailAttachmentModel")
public class EmailAttachmentModel {
    @JsonIgnore
    @Id
    @JmixProperty
    protected UUID id = UUID.randomUUID();
    @JmixProperty
    protected String name;
    @JmixProperty
    protected String type;
    @JmixProperty
    protected String value;

    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
