/*
 * Lists comparison operators, each with an id equal to its constant name, an expression symbol and
 * the type names it applies to; fromExpr maps a symbol back to its constant, and the caption is
 * the symbol itself.
 */
package io.jmix.bpmui.model.dmn;

import io.jmix.core.metamodel.datatype.impl.EnumClass;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public enum Operator implements EnumClass<String> {

    EQUAL("EQUAL", "==", Arrays.asList("string", "number", "date", "boolean")),
    NOT_EQUAL("NOT_EQUAL", "!=", Arrays.asList("string", "number", "date", "boolean")),
    GREATER("GREATER", ">", Arrays.asList("number", "date")),
    GREATER_OR_EQUAL("GREATER_OR_EQUAL", ">=", Arrays.asList("number", "date")),
    LESSER("LESSER", "<", Arrays.asList("number", "date")),
    LESSER_OR_EQUAL("LESSER_OR_EQUAL", "<=", Arrays.asList("number", "date"));

    protected String id;
    protected String expr;
    protected List<String> availableTypes;

    Operator(String id, String expr, List<String> availableTypes) {
        this.id = id;
        this.expr = expr;
        this.availableTypes = availableTypes;
    }

    public String getExpr() {
        return expr;
    }

    /**
     * The list comes from Arrays.asList, so it is fixed-size and shared by every caller: add or
     * remove throws, and set changes it for all.
     */
    public List<String> getAvailableTypes() {
        return availableTypes;
    }

    /**
     * Exact match on the symbol: ">=" returns GREATER_OR_EQUAL, while "=" or null returns null.
     */
    @Nullable
    public static Operator fromExpr(String expr) {
        for (Operator value : values()) {
            if (value.getExpr().equals(expr)) {
                return value;
            }
        }

        return null;
    }

    public String getCaption() {
        return expr;
    }

    @Override
    public String getId() {
        return id;
    }
}
