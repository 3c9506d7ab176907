// Part of the host stand-in.
package io.jmix.core.metamodel.datatype.impl;

public interface EnumClass<T> {
    T getId();
}
