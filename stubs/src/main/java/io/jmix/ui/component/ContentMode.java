// Part of the host stand-in.
package io.jmix.ui.component;

public enum ContentMode {
    TEXT, HTML
}
