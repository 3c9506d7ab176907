// Part of the host stand-in.
package io.jmix.ui;

import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/** Notifications shown to the user, kept in the order shown for the user to read. */
@Component("ui_Notifications")
public class Notifications {
    private final List<Notification> shown = new ArrayList<>();

    public NotificationBuilder create() {
        return create(NotificationType.HUMANIZED);
    }

    public NotificationBuilder create(NotificationType type) {
        return new NotificationBuilder(type);
    }

    public List<Notification> getShown() {
        return shown;
    }

    public enum NotificationType {
        HUMANIZED, TRAY, ERROR
    }

    public class NotificationBuilder {
        private final NotificationType type;
        private String caption;
        private String description;

        NotificationBuilder(NotificationType type) {
            this.type = type;
        }

        public NotificationBuilder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public NotificationBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Unlike Jmix, which displays the notification to the user, this stub only appends it to
         * the shown list, and nothing here ever clears that list.
         */
        public void show() {
            shown.add(new Notification(type, caption, description));
        }
    }

    public static class Notification {
        private final NotificationType type;
        private final String caption;
        private final String description;

        Notification(NotificationType type, String caption, String description) {
            this.type = type;
            this.caption = caption;
            this.description = description;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return type + ": " + caption + (description == null ? "" : " - " + description);
        }
    }
}
