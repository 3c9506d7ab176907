package io.jmix.bpmui.processform;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Factory that provides new prototype instances of {@link ProcessFormContext}.
 */
@Component("bpm_ProcessFormContextObjectFactory")
public class ProcessFormContextObjectFactory {

    @Autowired
    private ObjectFactory<ProcessFormContext> objectFactory;

    /**
     * Returns a new prototype object.
     *
     * @return a new prototype object
     */
    public ProcessFormContext getPrototype() {
        return objectFactory.getObject();
    }
}
