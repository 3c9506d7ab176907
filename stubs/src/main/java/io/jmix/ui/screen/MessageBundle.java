// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.core.Messages;

/** The messages of a screen's package. */
public class MessageBundle {
    private final Messages messages;
    private final String group;

    public MessageBundle(Messages messages, String group) {
        this.messages = messages;
        this.group = group;
    }

    public String getMessage(String key) {
        return messages.getMessage(group, key);
    }

    public String formatMessage(String key, Object... params) {
        return String.format(getMessage(key), params);
    }
}
