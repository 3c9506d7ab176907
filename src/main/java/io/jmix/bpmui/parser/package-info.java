/**
 * Marks parameters and return values in this package as non-null by default.
 */
@NonNullApi
package io.jmix.bpmui.parser;

import org.springframework.lang.NonNullApi;
