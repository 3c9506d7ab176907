// Part of the host stand-in.
package io.jmix.bpm.notifications;

import java.util.Map;

/** Provides notification templates; the stand-in has no implementation, so none is a bean. */
public interface BpmNotificationTemplateProvider {
    /** Template captions mapped to template codes. */
    Map<String, String> getAllNotificationTemplates();
}
