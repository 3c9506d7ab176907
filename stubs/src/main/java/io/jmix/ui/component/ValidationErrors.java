// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.ArrayList;
import java.util.List;

/** Validation messages by component. */
public class ValidationErrors {
    private final List<ValidationError> errors = new ArrayList<>();

    /**
     * The component argument is dropped here; a Jmix ValidationError keeps it.
     */
    public void add(Component component, String description) {
        errors.add(new ValidationError(description));
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    public List<ValidationError> getAll() {
        return errors;
    }

    public static class ValidationError {
        private final String description;

        public ValidationError(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
