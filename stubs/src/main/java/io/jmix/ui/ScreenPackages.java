// Part of the host stand-in.
package io.jmix.ui;

import java.util.List;

/** Packages whose @UiController classes the window registry takes in. A configuration declares it as a bean. */
public class ScreenPackages {
    private final List<String> packages;

    public ScreenPackages(String... packages) {
        this.packages = List.of(packages);
    }

    public List<String> getPackages() {
        return packages;
    }
}
