// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.DataGrid;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/** A renderer showing the components of a generated column; a new one for each column. */
@Component("ui_DataGridComponentRenderer")
@Scope("prototype")
public class DataGridComponentRenderer implements DataGrid.ComponentRenderer {
}
