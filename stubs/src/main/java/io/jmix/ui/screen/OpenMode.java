// Part of the host stand-in.
package io.jmix.ui.screen;

public enum OpenMode {
    NEW_TAB, THIS_TAB, DIALOG
}
