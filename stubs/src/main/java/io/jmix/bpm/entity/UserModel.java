// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.UUID;
import javax.persistence.Id;

@JmixEntity(name = "bpm_UserModel")
public class UserModel {
    @Id
    @JmixProperty
    protected UUID id = UUID.randomUUID();
    @JmixProperty
    protected String username;

    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
