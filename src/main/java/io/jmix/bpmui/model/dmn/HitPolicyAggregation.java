/*
 * Lists hit-policy aggregations; each symbol id is appended after the hit policy letter in
 * DecisionTableModel captions.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

public enum HitPolicyAggregation implements EnumClass<String> {

    SUM("+"),
    MIN("<"),
    MAX(">"),
    COUNT("#");

    protected String id;

    HitPolicyAggregation(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
