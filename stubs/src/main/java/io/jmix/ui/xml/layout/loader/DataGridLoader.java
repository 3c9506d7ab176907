// Part of the host stand-in.
package io.jmix.ui.xml.layout.loader;

/** A data grid loads as a table does. */
public class DataGridLoader extends TableLoader {
}
