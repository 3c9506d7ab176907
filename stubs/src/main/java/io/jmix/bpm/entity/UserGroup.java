// Part of the host stand-in.
package io.jmix.bpm.entity;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;
import java.util.List;
import java.util.UUID;
import javax.persistence.Id;

/** A group of users; users holds usernames. */
@JmixEntity(name = "bpm_UserGroup")
public class UserGroup {
    @Id
    @JmixProperty
    protected UUID id = UUID.randomUUID();
    @JmixProperty
    protected String code;
    @JmixProperty
    protected String name;
    @JmixProperty
    protected List<String> users;

    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<String> getUsers() { return users; }
    public void setUsers(List<String> users) { this.users = users; }
}
