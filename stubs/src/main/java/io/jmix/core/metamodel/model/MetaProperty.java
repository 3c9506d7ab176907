// Part of the host stand-in.
package io.jmix.core.metamodel.model;

import io.jmix.core.metamodel.annotation.JmixProperty;

import java.lang.reflect.Field;

public class MetaProperty implements MetadataObject {
    private final Field field;

    public MetaProperty(Field field) {
        this.field = field;
    }

    @Override
    public String getName() {
        return field.getName();
    }

    public Class<?> getJavaType() {
        return field.getType();
    }

    public boolean isMandatory() {
        JmixProperty property = field.getAnnotation(JmixProperty.class);
        javax.persistence.Column column = field.getAnnotation(javax.persistence.Column.class);
        // This stub ignores optional=false on @ManyToOne, which Jmix also counts as mandatory.
        return property != null && property.mandatory() || column != null && !column.nullable()
                || field.isAnnotationPresent(javax.validation.constraints.NotNull.class);
    }

    public Range getRange() {
        return new Range(field.getType());
    }
}
