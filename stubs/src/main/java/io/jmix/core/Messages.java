// Part of the host stand-in.
package io.jmix.core;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Messages of every messages.properties under io/jmix on the class path; a key is "package/key" or a plain key. */
@Component("core_Messages")
public class Messages {
    private final Properties messages = new Properties();

    public Messages() throws IOException {
        for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:io/jmix/**/messages.properties")) {
            try (Reader reader = new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8)) {
                messages.load(reader);
            }
        }
    }

    /**
     * Ignores locale, unlike Jmix, which picks messages by the current user's locale; a key found
     * in several files keeps the last loaded file's value.
     */
    public String getMessage(String group, String key) {
        return messages.getProperty(group + "/" + key, key);
    }

    public String getMessage(Class<?> caller, String key) {
        return getMessage(caller.getPackageName(), key);
    }

    public String getMessage(Enum<?> value) {
        return getMessage(value.getDeclaringClass().getPackageName(),
                value.getDeclaringClass().getSimpleName() + "." + value.name());
    }

    public String getMessage(String key) {
        return messages.getProperty(key, key);
    }
}
