// Part of the host stand-in.
package io.jmix.core.common.util;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

import java.io.StringReader;

public final class Dom4j {
    private Dom4j() {
    }

    public static Document readDocument(String xmlString) {
        try {
            return new SAXReader().read(new StringReader(xmlString));
        } catch (DocumentException e) {
            throw new RuntimeException("Unable to read XML from string", e);
        }
    }
}
