// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.ComboBox;
import io.jmix.ui.component.data.Options;
import io.jmix.ui.component.data.options.ListOptions;
import io.jmix.ui.component.data.options.MapOptions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ComboBoxImpl<V> extends AbstractField<V> implements ComboBox<V> {
    private Options<V> options;

    @Override
    public Options<V> getOptions() {
        return options;
    }

    @Override
    public void setOptions(Options<V> options) {
        this.options = options;
    }

    @Override
    public void setOptionsList(List<V> options) {
        setOptions(new ListOptions<>(options));
    }

    @Override
    public void setOptionsMap(Map<String, V> options) {
        setOptions(new MapOptions<>(options));
    }

    @Override
    public void setOptionsEnum(Class<V> enumClass) {
        setOptionsList(Arrays.asList(enumClass.getEnumConstants()));
    }
}
