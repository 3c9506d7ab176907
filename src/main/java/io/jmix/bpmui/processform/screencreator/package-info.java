/**
 * Parameters and return values here default to non-null unless annotated.
 */
@NonNullApi
package io.jmix.bpmui.processform.screencreator;

import org.springframework.lang.NonNullApi;
