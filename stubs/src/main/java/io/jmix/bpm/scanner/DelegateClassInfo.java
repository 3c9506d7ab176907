// Part of the host stand-in.
package io.jmix.bpm.scanner;

import org.flowable.common.engine.api.delegate.event.FlowableEventListener;
import org.flowable.engine.delegate.ExecutionListener;
import org.flowable.engine.delegate.JavaDelegate;

import java.util.List;

/** A class that a process may name as a delegate, with its fields of type Expression. */
public class DelegateClassInfo {
    public enum DelegateClassInfoType {
        JAVA_DELEGATE(JavaDelegate.class),
        EXECUTION_LISTENER(ExecutionListener.class),
        FLOWABLE_EVENT_LISTENER(FlowableEventListener.class);

        private final Class<?> interfaceClass;

        DelegateClassInfoType(Class<?> interfaceClass) {
            this.interfaceClass = interfaceClass;
        }

        public Class<?> getInterfaceClass() {
            return interfaceClass;
        }
    }

    protected final String className;
    protected final List<String> expressionFieldNames;

    public DelegateClassInfo(String className, List<String> expressionFieldNames) {
        this.className = className;
        this.expressionFieldNames = expressionFieldNames;
    }

    public String getClassName() {
        return className;
    }

    public List<String> getExpressionFieldNames() {
        return expressionFieldNames;
    }
}
