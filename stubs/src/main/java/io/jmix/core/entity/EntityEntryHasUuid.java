// Part of the host stand-in.
package io.jmix.core.entity;

import java.util.UUID;

public interface EntityEntryHasUuid {
    UUID getUuid();

    void setUuid(UUID uuid);
}
