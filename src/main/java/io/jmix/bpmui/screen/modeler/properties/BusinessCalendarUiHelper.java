/*
 * Builds the choice list of business calendars in the repository, keyed by a caption made of code
 * and name in parentheses, with the calendar code as the value.
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.businesscalendar.model.BusinessCalendar;
import io.jmix.businesscalendar.repository.BusinessCalendarRepository;

import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(name = "io.jmix.businesscalendar.BusinessCalendarConfiguration")
public class BusinessCalendarUiHelper {

    @Autowired
    private BusinessCalendarRepository businessCalendarRepository;

    public Map<String, String> getRegisteredBusinessCalendars() {
        // Collectors.toMap throws IllegalStateException if two calendars produce the same caption,
        // and the resulting map keeps no order.
        return businessCalendarRepository.getAllBusinessCalendars().stream()
                .collect(Collectors.toMap(
                        bc -> bc.getCode() + " (" + bc.getName() + ")",
                        BusinessCalendar::getCode
                ));
    }
}
