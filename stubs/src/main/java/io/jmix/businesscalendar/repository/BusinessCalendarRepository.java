// Part of the host stand-in.
package io.jmix.businesscalendar.repository;

import io.jmix.businesscalendar.model.BusinessCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The business calendars, held in memory; the example or a test adds them. */
public class BusinessCalendarRepository {
    protected final List<BusinessCalendar> calendars = new ArrayList<>();

    public void addBusinessCalendar(BusinessCalendar calendar) {
        calendars.add(calendar);
    }

    public Collection<BusinessCalendar> getAllBusinessCalendars() {
        return calendars;
    }
}
