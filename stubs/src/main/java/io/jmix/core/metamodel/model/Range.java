// Part of the host stand-in.
package io.jmix.core.metamodel.model;

import io.jmix.core.metamodel.datatype.Datatype;
import io.jmix.core.metamodel.datatype.Enumeration;
import io.jmix.core.metamodel.annotation.JmixEntity;

import java.util.Collection;

/** What a property holds: a datatype value, an enum constant or a reference to an entity. */
public class Range {
    private final Class<?> type;

    public Range(Class<?> type) {
        this.type = type;
    }

    public boolean isClass() {
        // Any Collection counts here; Jmix checks the element type.
        return type.isAnnotationPresent(JmixEntity.class) || type.isAnnotationPresent(javax.persistence.Entity.class)
                || Collection.class.isAssignableFrom(type);
    }

    public boolean isEnum() {
        return type.isEnum();
    }

    public boolean isDatatype() {
        return !isClass() && !isEnum();
    }

    @SuppressWarnings("unchecked")
    public <T> Datatype<T> asDatatype() {
        return new Datatype<>((Class<T>) type);
    }

    public Enumeration asEnumeration() {
        return new Enumeration(type);
    }
}
