// Part of the host stand-in.
package io.jmix.core;

public interface Entity {
    EntityEntry __getEntityEntry();

    void __copyEntityEntry();
}
