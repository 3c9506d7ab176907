// Part of the host stand-in.
package io.jmix.ui.component;

import org.springframework.core.ParameterizedTypeReference;

import java.sql.Time;
import java.time.LocalTime;

public interface TimeField<V> extends Field<V> {
    ParameterizedTypeReference<TimeField<Time>> TYPE_TIME = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<TimeField<LocalTime>> TYPE_LOCALTIME = new ParameterizedTypeReference<>() {
    };
}
