// Part of the host stand-in.
package io.jmix.core.entity;

public interface JmixEntityEntryEnhanced {
}
