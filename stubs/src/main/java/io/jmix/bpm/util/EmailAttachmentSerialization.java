// Part of the host stand-in.
package io.jmix.bpm.util;

import io.jmix.bpm.entity.EmailAttachmentModel;

import java.util.List;

/** Writes a send-email task's attachments as the JSON string of its field, and reads them back. */
public final class EmailAttachmentSerialization {
    private EmailAttachmentSerialization() {
    }

    public static String toJson(List<EmailAttachmentModel> attachments) {
        return EntityAttributeSerialization.write(attachments);
    }

    /** A null or empty string gives an empty list. */
    public static List<EmailAttachmentModel> fromJson(String json) {
        return EntityAttributeSerialization.read(json, EmailAttachmentModel.class);
    }
}
