/*
 * Dialog that edits a list of email recipients held in addressesDc. The caller loads the list with
 * setAddresses. The user adds entries by pressing Enter in addressField or by clicking the add
 * button, and both paths go through addAddress. After the screen closes, the caller reads the
 * result back as one comma-joined string from getCurrentAddresses.
 */
package io.jmix.bpmui.screen.modeler.properties.sendemailtask;

import com.google.common.base.Strings;

import io.jmix.bpmui.model.EmailAddressModel;
import io.jmix.core.Messages;
import io.jmix.core.Metadata;
import io.jmix.ui.Notifications;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.TextField;
import io.jmix.ui.component.TextInputField;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Validator;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_EmailAddressEdit")
@UiDescriptor("email-address-edit.xml")
public class EmailAddressEdit extends Screen {

    @Autowired
    protected Metadata metadata;
    @Autowired
    protected Notifications notifications;
    @Autowired
    protected Messages messages;
    @Autowired
    protected Validator validator;

    @Autowired
    private CollectionContainer<EmailAddressModel> addressesDc;
    @Autowired
    private TextField<String> addressField;

    /**
     * Replaces the container's contents with the given list; call it before the screen is shown so
     * the user edits the existing recipients.
     */
    public void setAddresses(List<EmailAddressModel> items) {
        addressesDc.setItems(items);
    }

    public String getCurrentAddresses() {
        return addressesDc.getItems().stream()
                .map(EmailAddressModel::getAddress)
                .collect(Collectors.joining(","));
    }

    @Subscribe("addressField")
    public void onAddressFieldEnterPress(TextInputField.EnterPressEvent event) {
        addAddress(event.getSource().getValue());
    }

    @Subscribe("addressAddBtnId")
    public void onAddressAddBtnIdClick(Button.ClickEvent event) {
        addAddress(addressField.getValue());
    }

    /**
     * Null or empty input is ignored silently. Invalid input raises an error notification and
     * leaves the field text in place so the user can correct it. No duplicate check is made, so
     * the same address can be added twice.
     */
    protected void addAddress(String addressCandidate) {
        if (!Strings.isNullOrEmpty(addressCandidate)) {
            if (!validateAddress(addressCandidate)) {
                notifications.create(Notifications.NotificationType.ERROR)
                        .withDescription(String.format(messages.getMessage("validation.invalidEmail"),
                                addressCandidate)).show();
                return;
            }
            // Created through Metadata so the framework initialises the entity; adding it to the
            // mutable items makes it appear in the bound list at once.
            EmailAddressModel addressModel = metadata.create(EmailAddressModel.class);
            addressModel.setAddress(addressCandidate);
            addressesDc.getMutableItems().add(addressModel);
            // Cleared only after a successful add, so the field is ready for the next address.
            addressField.clear();
        }
    }

    @Subscribe("okButton")
    protected void onOkButtonClick(Button.ClickEvent event) {
        // The commit close action is how the caller tells OK from Cancel before it reads
        // getCurrentAddresses.
        close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    @Subscribe("cancelBtn")
    protected void onCancelBtnClick(Button.ClickEvent event) {
        close(WINDOW_CLOSE_ACTION);
    }

    /**
     * Accepts the candidate if Bean Validation reports no violations for the email property of
     * EmailValidationPojo, or if it has the ${...} shape. The shape test only checks the leading
     * "${" and the trailing "}", so "${initiator}" passes and "${}" passes too.
     */
    protected boolean validateAddress(String addressCandidate) {
        boolean isValidEmail = validator
                .validateValue(EmailValidationPojo.class, "email", addressCandidate)
                .isEmpty();
        // an expression of the form ${...} is accepted as well
        boolean isValidExpression = addressCandidate.startsWith("${")
                && addressCandidate.endsWith("}");

        return isValidEmail || isValidExpression;
    }
}
