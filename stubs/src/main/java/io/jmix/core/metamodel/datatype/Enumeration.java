// Part of the host stand-in.
package io.jmix.core.metamodel.datatype;

import java.util.Arrays;
import java.util.List;

public class Enumeration {
    private final Class<?> enumClass;

    public Enumeration(Class<?> enumClass) {
        this.enumClass = enumClass;
    }

    @SuppressWarnings("rawtypes")
    public List<Enum> getValues() {
        return Arrays.asList((Enum[]) enumClass.getEnumConstants());
    }
}
