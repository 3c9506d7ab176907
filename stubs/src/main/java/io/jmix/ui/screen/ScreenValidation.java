// Part of the host stand-in.
package io.jmix.ui.screen;

import io.jmix.ui.Notifications;
import io.jmix.ui.component.Component;
import io.jmix.ui.component.ComponentContainer;
import io.jmix.ui.component.Field;
import io.jmix.ui.component.ValidationErrors;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.stream.Collectors;

/** Checks the visible required fields of a screen for values and shows what is missing. */
@org.springframework.stereotype.Component("ui_ScreenValidation")
public class ScreenValidation {
    @Autowired
    private Notifications notifications;

    public ValidationErrors validateUiComponents(ComponentContainer container) {
        ValidationErrors errors = new ValidationErrors();
        validate(container, errors);
        return errors;
    }

    private void validate(ComponentContainer container, ValidationErrors errors) {
        for (Component component : container.getComponents()) {
            if (!component.isVisible()) {
                continue;
            }
            // Only visible required fields are checked, and only for emptiness, unlike Jmix, which
            // calls validate on visible Validatable components, so field validators and format
            // errors go unreported here.
            if (component instanceof Field && ((Field<?>) component).isRequired() && ((Field<?>) component).isEmpty()) {
                String name = component.getCaption() != null ? component.getCaption() : component.getId();
                errors.add(component, name + " is required");
            }
            if (component instanceof ComponentContainer) {
                validate((ComponentContainer) component, errors);
            }
        }
    }

    public void showValidationErrors(FrameOwner owner, ValidationErrors errors) {
        notifications.create(Notifications.NotificationType.TRAY)
                .withCaption("Validation failed")
                .withDescription(errors.getAll().stream().map(ValidationErrors.ValidationError::getDescription)
                        .collect(Collectors.joining("\n")))
                .show();
    }
}
