// Part of the host stand-in.
package io.jmix.bpm.screen;

import io.jmix.bpm.entity.UserGroup;
import io.jmix.bpm.service.UserGroupService;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.LookupComponent;
import io.jmix.ui.screen.PrimaryLookupScreen;
import io.jmix.ui.screen.StandardLookup;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;
import org.springframework.beans.factory.annotation.Autowired;

/** The user groups, for a user to pick some. */
@UiController("bpm_UserGroup.lookup")
@UiDescriptor("user-group-lookup.xml")
@LookupComponent("userGroupsTable")
@PrimaryLookupScreen(UserGroup.class)
public class UserGroupLookup extends StandardLookup<UserGroup> {
    @Autowired
    private UserGroupService userGroupService;
    @Autowired
    private CollectionContainer<UserGroup> userGroupsDc;

    @Subscribe
    protected void onBeforeShow(BeforeShowEvent event) {
        userGroupsDc.setItems(userGroupService.getAllUserGroups());
    }
}
