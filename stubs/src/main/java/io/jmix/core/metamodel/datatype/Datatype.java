// Part of the host stand-in.
package io.jmix.core.metamodel.datatype;

import org.springframework.core.convert.support.DefaultConversionService;

/** Formats and parses the values of one Java type, by its conversion service. */
public class Datatype<T> {
    private static final DefaultConversionService CONVERSION = new DefaultConversionService();
    private final Class<T> javaClass;

    public Datatype(Class<T> javaClass) {
        this.javaClass = javaClass;
    }

    public String getId() {
        String name = javaClass.getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    public String format(Object value) {
        return value == null ? "" : CONVERSION.convert(value, String.class);
    }

    public T parse(String value) {
        return value == null || value.isEmpty() ? null : CONVERSION.convert(value, javaClass);
    }
}
