// Part of the host stand-in.
package io.jmix.ui;

import io.jmix.ui.action.Action;
import io.jmix.ui.component.ContentMode;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs shown to the user. An option dialog stays open, holding its actions, until the user picks one
 * ({@link OptionDialog#pick(String)}).
 */
@Component("ui_Dialogs")
public class Dialogs {
    private final List<OptionDialog> openDialogs = new ArrayList<>();

    public OptionDialogBuilder createOptionDialog() {
        return new OptionDialogBuilder();
    }

    public List<OptionDialog> getOpenDialogs() {
        return openDialogs;
    }

    public class OptionDialogBuilder {
        private final OptionDialog dialog = new OptionDialog();

        public OptionDialogBuilder withCaption(String caption) {
            dialog.caption = caption;
            return this;
        }

        public OptionDialogBuilder withMessage(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * The content mode is ignored here; Jmix shows the message as text, HTML or preformatted
         * by it.
         */
        public OptionDialogBuilder withContentMode(ContentMode contentMode) {
            return this;
        }

        public OptionDialogBuilder withActions(Action... actions) {
            dialog.actions = List.of(actions);
            return this;
        }

        public void show() {
            openDialogs.add(dialog);
        }
    }

    public class OptionDialog {
        private String caption;
        private String message;
        private List<Action> actions = List.of();

        public String getCaption() {
            return caption;
        }

        public String getMessage() {
            return message;
        }

        /** The user picks the action of that id: the dialog closes and the action is performed. */
        public void pick(String actionId) {
            Action action = actions.stream().filter(a -> a.getId().equals(actionId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No action " + actionId + " in dialog " + caption));
            openDialogs.remove(this);
            action.actionPerform(null);
        }
    }
}
