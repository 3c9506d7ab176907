// Part of the host stand-in.
package io.jmix.businesscalendar;

import io.jmix.businesscalendar.repository.BusinessCalendarRepository;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** The business calendar part of the host stand-in's configuration. */
@Configuration
public class BusinessCalendarConfiguration {
    @Bean
    public BusinessCalendarRepository businessCalendarRepository() {
        return new BusinessCalendarRepository();
    }
}
