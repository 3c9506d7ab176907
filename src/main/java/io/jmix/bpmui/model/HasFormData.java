/*
 * Lets a model hold and replace its form data model, with no business id implied.
 */
package io.jmix.bpmui.model;

public interface HasFormData {
    FormDataModel getFormData();

    void setFormData(FormDataModel formData);
}
