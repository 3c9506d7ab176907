// Part of the host stand-in.
package io.jmix.bpm.service;

import io.jmix.bpm.entity.UserGroup;
import io.jmix.core.DataManager;
import org.flowable.engine.IdentityService;
import org.flowable.idm.api.Group;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/** The user groups, stored through the DataManager; the example or a test adds them. */
@Component("bpm_UserGroupService")
public class UserGroupService {
    @Autowired
    protected DataManager dataManager;
    @Autowired
    protected IdentityService identityService;

    public UserGroup addUserGroup(String code, String name, String... usernames) {
        UserGroup group = new UserGroup();
        group.setCode(code);
        group.setName(name);
        group.setUsers(new ArrayList<>(List.of(usernames)));
        // The engine's own identity store gets the group too, so its task queries by candidate user see it
        Group engineGroup = identityService.newGroup(code);
        engineGroup.setName(name);
        identityService.saveGroup(engineGroup);
        for (String username : usernames) {
            if (identityService.createUserQuery().userId(username).count() == 0) {
                identityService.saveUser(identityService.newUser(username));
            }
            identityService.createMembership(username, code);
        }
        return dataManager.save(group);
    }

    public List<UserGroup> getAllUserGroups() {
        return dataManager.load(UserGroup.class).query("select g from bpm_UserGroup g").list();
    }
}
