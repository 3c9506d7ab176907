// Part of the host stand-in.
package io.jmix.core.security;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/** The user the application runs for; the example or a test sets it. */
@Component("core_CurrentAuthentication")
public class CurrentAuthentication {
    protected UserDetails user;

    /**
     * Gives null until set; Jmix takes the user from the security context.
     */
    public UserDetails getUser() {
        return user;
    }

    public void setUser(UserDetails user) {
        this.user = user;
    }
}
