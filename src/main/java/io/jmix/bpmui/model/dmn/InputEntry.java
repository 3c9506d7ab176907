/*
 * Holds an input entry as a Jmix entity: a mandatory string id and the entry's text, stored and
 * returned as given with no parsing or validation.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.metamodel.annotation.JmixEntity;
import io.jmix.core.metamodel.annotation.JmixProperty;

import javax.persistence.Id;

@JmixEntity(name = "bpm_InputEntry")
public class InputEntry {

    @Id
    @JmixProperty(mandatory = true)
    protected String id;

    @JmixProperty
    protected String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
