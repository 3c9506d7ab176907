// Part of the host stand-in.
package io.jmix.bpm.service;

import io.jmix.bpm.entity.UserGroup;
import io.jmix.core.DataManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/** The user groups, stored through the DataManager; the example or a test adds them. */
@Component("bpm_UserGroupService")
public class UserGroupService {
    @Autowired
    protected DataManager dataManager;

    public UserGroup addUserGroup(String code, String name, String... usernames) {
        UserGroup group = new UserGroup();
        group.setCode(code);
        group.setName(name);
        group.setUsers(new ArrayList<>(List.of(usernames)));
        return dataManager.save(group);
    }

    public List<UserGroup> getAllUserGroups() {
        return dataManager.load(UserGroup.class).query("select g from bpm_UserGroup g").list();
    }
}
