// Part of the host stand-in.
package io.jmix.ui.screen;

/** What an opener hands to the screen it opens; the screen reads it from its InitEvent. */
public interface ScreenOptions {
}
