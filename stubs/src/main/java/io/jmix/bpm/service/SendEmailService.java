// Part of the host stand-in.
package io.jmix.bpm.service;

/** Implemented by the e-mail sending add-on; the stand-in has none. */
public interface SendEmailService {
}
