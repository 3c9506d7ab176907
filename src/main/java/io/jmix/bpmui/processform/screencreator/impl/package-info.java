/**
 * Non-null by default throughout this package, which is marked internal.
 */
@NonNullApi
@Internal
package io.jmix.bpmui.processform.screencreator.impl;

import io.jmix.core.annotation.Internal;

import org.springframework.lang.NonNullApi;
