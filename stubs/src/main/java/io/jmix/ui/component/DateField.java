// Part of the host stand-in.
package io.jmix.ui.component;

import org.springframework.core.ParameterizedTypeReference;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

public interface DateField<V> extends Field<V> {
    ParameterizedTypeReference<DateField<Date>> TYPE_DATE = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<DateField<Date>> TYPE_DATETIME = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<DateField<LocalDate>> TYPE_LOCALDATE = new ParameterizedTypeReference<>() {
    };
    ParameterizedTypeReference<DateField<LocalDateTime>> TYPE_LOCALDATETIME = new ParameterizedTypeReference<>() {
    };

    void setResolution(Resolution resolution);

    /**
     * Only two values here; the Jmix enum also has SEC, HOUR, MONTH and YEAR.
     */
    enum Resolution {
        MIN, DAY
    }
}
