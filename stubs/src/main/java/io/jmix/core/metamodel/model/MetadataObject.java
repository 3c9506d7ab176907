// Part of the host stand-in.
package io.jmix.core.metamodel.model;

public interface MetadataObject {
    String getName();
}
