package io.jmix.bpmui.screen.modeler.properties.sendemailtask;

import javax.validation.constraints.Email;

/**
 * Carries the constraint that EmailAddressEdit checks an address against.
 */
public class EmailValidationPojo {

    @Email
    protected String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
