/*
 * Lists the decision-table hit policies, each with a one-letter id used in captions and a
 * spelled-out value used for XML.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

public enum HitPolicy implements EnumClass<String> {

    UNIQUE("U", "UNIQUE"),
    ANY("A", "ANY"),
    PRIORITY("P", "PRIORITY"),
    FIRST("F", "FIRST"),
    OUTPUT_ORDER("O", "OUTPUT ORDER"),
    RULE_ORDER("R", "RULE ORDER"),
    COLLECT("C", "COLLECT");

    protected String id;
    protected String xmlValue;

    HitPolicy(String id, String xmlValue) {
        this.id = id;
        this.xmlValue = xmlValue;
    }

    public String getXmlValue() {
        return xmlValue;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Case-sensitive linear search on the XML value: "OUTPUT ORDER" matches but "OUTPUT_ORDER"
     * does not, and unknown or null input returns null.
     */
    public static HitPolicy fromXmlValue(String xmlValue) {
        for (HitPolicy hitPolicy : HitPolicy.values()) {
            if (hitPolicy.getXmlValue().equals(xmlValue)) {
                return hitPolicy;
            }
        }

        return null;
    }
}
