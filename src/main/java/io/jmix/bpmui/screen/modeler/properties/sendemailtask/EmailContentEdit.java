/*
 * Dialog for editing an email body as either HTML or plain text. A combo box holds the content
 * type and decides which of two areas, rich text or plain text, is shown and read. Call
 * setContentType before setContent, because setContent routes the value by the type already
 * selected. Switching the type moves or clears the body, and the screen asks first before it
 * discards a non-empty HTML body.
 */
package io.jmix.bpmui.screen.modeler.properties.sendemailtask;

import com.google.common.base.Strings;

import io.jmix.core.Messages;
import io.jmix.ui.Dialogs;
import io.jmix.ui.action.DialogAction;
import io.jmix.ui.component.Button;
import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.ContentMode;
import io.jmix.ui.component.HasValue;
import io.jmix.ui.component.RichTextArea;
import io.jmix.ui.component.TextArea;
import io.jmix.ui.screen.Screen;
import io.jmix.ui.screen.Subscribe;
import io.jmix.ui.screen.UiController;
import io.jmix.ui.screen.UiDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@UiController("bpm_EmailContentEdit")
@UiDescriptor("email-content-edit.xml")
public class EmailContentEdit extends Screen {

    /**
     * These exact strings serve both as combo values and as the keys compared elsewhere, so a
     * caller's type gets HTML handling only if it matches this constant character for character.
     */
    private static final String HTML_CONTENT_TYPE = "text/html; charset=UTF-8";
    private static final String TEXT_CONTENT_TYPE = "text/plain; charset=UTF-8";

    @Autowired
    private Messages messages;
    @Autowired
    private Dialogs dialogs;

    @Autowired
    private ComboBox<String> contentTypeField;
    @Autowired
    private RichTextArea richTextAreaField;
    @Autowired
    private TextArea<String> textAreaField;

    /**
     * Map keys are the localized captions the user sees and values are the stored content types;
     * LinkedHashMap keeps HTML listed first.
     */
    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        Map<String, String> contentTypeOptionsMap = new LinkedHashMap<>();
        contentTypeOptionsMap.put(messages.getMessage(EmailContentEdit.class, "htmlContentType"), HTML_CONTENT_TYPE);
        contentTypeOptionsMap.put(messages.getMessage(EmailContentEdit.class, "textContentType"), TEXT_CONTENT_TYPE);
        contentTypeField.setOptionsMap(contentTypeOptionsMap);
    }

    /**
     * Null or empty falls back to HTML. Setting the value fires the change handler, which shows
     * the matching area; for example, prev null and current HTML shows the rich text area.
     */
    public void setContentType(String contentType) {
        if (Strings.isNullOrEmpty(contentType)) {
            contentTypeField.setValue(HTML_CONTENT_TYPE);
        } else {
            contentTypeField.setValue(contentType);
        }
    }

    public String getContentType() {
        return contentTypeField.getValue();
    }

    public void setContent(String value) {
        // Any type other than the HTML constant, including null, sends the value to the plain text
        // area.
        if (HTML_CONTENT_TYPE.equals(contentTypeField.getValue()))
            richTextAreaField.setValue(value);
        else
            textAreaField.setValue(value);
    }

    public String getContent() {
        if (HTML_CONTENT_TYPE.equals(contentTypeField.getValue())) {
            return richTextAreaField.getValue();
        } else {
            return textAreaField.getValue();
        }
    }

    @Subscribe("contentTypeField")
    public void onContentTypeFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String previousValue = event.getPrevValue();
        String currentValue = event.getValue();

        // Only leaving HTML with a non-empty body asks for confirmation, since the rich body is
        // discarded on the switch; while the dialog is open, the combo already holds the new type.
        if (HTML_CONTENT_TYPE.equals(previousValue)
                && !Strings.isNullOrEmpty(richTextAreaField.getValue())) {

            // NO restores the previous type, which fires this handler again with prev plain and
            // current HTML. That takes the next branch and only copies text-area content if there
            // is any, so the rich body is otherwise kept.
            dialogs.createOptionDialog()
                    .withCaption(messages.getMessage(EmailContentEdit.class, "contentTypeChanged"))
                    .withContentMode(ContentMode.TEXT)
                    .withMessage(messages.getMessage(EmailContentEdit.class, "contentClearedMessage"))
                    .withActions(new DialogAction(DialogAction.Type.OK)
                                    .withHandler(e -> {
                                        // OK discards the HTML body and switches to the plain text
                                        // area, expanding it to fill the window.
                                        richTextAreaField.clear();
                                        richTextAreaField.setVisible(false);
                                        textAreaField.setVisible(true);
                                        getWindow().expand(textAreaField);
                                    }),
                            new DialogAction(DialogAction.Type.NO)
                                    .withHandler(e -> contentTypeField.setValue(previousValue)))
                    .show();
        } else if (HTML_CONTENT_TYPE.equals(currentValue)) {
            // Plain to HTML carries the text over, so "Hello" typed as plain text becomes the rich
            // text body.
            String textValue = textAreaField.getValue();
            textAreaField.clear();
            textAreaField.setVisible(false);
            richTextAreaField.setVisible(true);
            // Empty text is not copied, so an existing rich body survives a reverted switch.
            if (!Strings.isNullOrEmpty(textValue))
                richTextAreaField.setValue(textValue);

            getWindow().expand(richTextAreaField);
        } else {
            // Reached when the HTML body is empty or the previous type was not HTML; clearing the
            // rich area means no stale HTML body is kept behind the plain text one.
            richTextAreaField.clear();
            textAreaField.setVisible(true);
            richTextAreaField.setVisible(false);
            getWindow().expand(textAreaField);
        }
    }

    @Subscribe("okButton")
    protected void onOkButtonClick(Button.ClickEvent event) {
        close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    @Subscribe("cancelBtn")
    protected void onCancelBtnClick(Button.ClickEvent event) {
        close(WINDOW_CLOSE_ACTION);
    }

}
