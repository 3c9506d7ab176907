// Part of the host stand-in.
package io.jmix.bpm.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Spring bean whose methods give a list of user groups (candidate groups); value is its description. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UserGroupListProvider {
    String value() default "";
}
