// Part of the host stand-in.
package io.jmix.core.entity;

import io.jmix.core.Entity;

public abstract class NullableIdEntityEntry extends BaseEntityEntry {
    public NullableIdEntityEntry(Entity source) {
        super(source);
    }
}
