// Part of the host stand-in.
package io.jmix.ui.icon;

import org.springframework.stereotype.Component;

@Component("ui_Icons")
public class Icons {
    public String get(JmixIcon icon) {
        return icon.source();
    }
}
