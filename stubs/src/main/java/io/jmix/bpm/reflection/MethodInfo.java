// Part of the host stand-in.
package io.jmix.bpm.reflection;

import java.lang.reflect.Method;

/** A public method of a Spring bean that a process may call. */
public class MethodInfo {
    protected final Method method;

    public MethodInfo(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getName() {
        return method.getName();
    }
}
