// Part of the host stand-in.
package io.jmix.core.security;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** The users of the application, held in memory; the example or a test adds them. */
@Component("core_UserRepository")
public class UserRepository implements UserDetailsService {
    protected final Map<String, UserDetails> users = new TreeMap<>();

    /** Adds users with the given usernames, an empty password and no authorities. */
    public void addUsers(String... usernames) {
        for (String username : usernames) {
            users.put(username, User.withUsername(username).password("").authorities(List.of()).build());
        }
    }

    /** Users whose username contains the given text, ignoring case, ordered by username. */
    public List<UserDetails> getByUsernameLike(String substring) {
        String text = substring == null ? "" : substring.toLowerCase();
        return users.values().stream()
                .filter(u -> u.getUsername().toLowerCase().contains(text))
                .collect(Collectors.toList());
    }

    @Override
    public UserDetails loadUserByUsername(String username) {
        UserDetails user = users.get(username);
        if (user == null) {
            throw new UsernameNotFoundException("User not found: " + username);
        }
        return user;
    }
}
