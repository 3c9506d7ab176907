// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Form;

public class FormImpl extends AbstractContainer implements Form {
}
