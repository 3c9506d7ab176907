// Part of the host stand-in.
package io.jmix.core.entity;

import io.jmix.core.Entity;

/** An entry of an entity without an id: the instance itself stands for its id. */
public class NoIdEntityEntry extends BaseEntityEntry {
    public NoIdEntityEntry(Entity source) {
        super(source);
    }

    @Override
    public Object getEntityId() {
        return source;
    }

    @Override
    public void setEntityId(Object id) {
        throw new UnsupportedOperationException("Entity has no id");
    }
}
