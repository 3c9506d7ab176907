// Part of the host stand-in.
package io.jmix.bpm.notifications;

/** Sends notifications of the engine; the stand-in has no implementation, so none is a bean. */
public interface BpmNotificationSender {
}
