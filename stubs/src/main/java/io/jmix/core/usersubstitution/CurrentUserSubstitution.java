// Part of the host stand-in.
package io.jmix.core.usersubstitution;

import io.jmix.core.security.CurrentAuthentication;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/** The effective user; the stand-in has no substitution, so it is the current user. */
@Component("core_CurrentUserSubstitution")
public class CurrentUserSubstitution {
    @Autowired
    protected CurrentAuthentication currentAuthentication;

    public UserDetails getEffectiveUser() {
        return currentAuthentication.getUser();
    }
}
