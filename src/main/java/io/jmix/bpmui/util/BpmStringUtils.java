/*
 * Splits a camel-case value into lowercase words and capitalizes only the first word.
 */
package io.jmix.bpmui.util;

import org.apache.commons.lang3.StringUtils;

public class BpmStringUtils {

    /**
     * "customerName" becomes "Customer name".
     */
    public static String camelCaseToWords(String value) {
        return StringUtils.capitalize(String.join(" ", StringUtils.splitByCharacterTypeCamelCase(value)).toLowerCase());
    }
}
