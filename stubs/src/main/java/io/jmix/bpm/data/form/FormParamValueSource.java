// Part of the host stand-in.
package io.jmix.bpm.data.form;

import java.util.Arrays;

/** Where a form param's value comes from; the id is the BPMN attribute value. */
public enum FormParamValueSource {
    DIRECT_VALUE("directValue"),
    PROCESS_VARIABLE("processVariable");

    private final String id;

    FormParamValueSource(String id) {
        this.id = id;
    }

    public static FormParamValueSource fromId(String id) {
        return Arrays.stream(values()).filter(v -> v.id.equals(id)).findFirst().orElse(null);
    }
}
