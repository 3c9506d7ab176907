// Part of the host stand-in.
package io.jmix.bpm.service;

import io.jmix.bpm.entity.UserGroup;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/** The user groups, held in memory; the example or a test adds them. */
@Component("bpm_UserGroupService")
public class UserGroupService {
    protected final List<UserGroup> groups = new ArrayList<>();

    public UserGroup addUserGroup(String code, String name, String... usernames) {
        UserGroup group = new UserGroup();
        group.setCode(code);
        group.setName(name);
        group.setUsers(new ArrayList<>(List.of(usernames)));
        groups.add(group);
        return group;
    }

    public List<UserGroup> getAllUserGroups() {
        return new ArrayList<>(groups);
    }
}
