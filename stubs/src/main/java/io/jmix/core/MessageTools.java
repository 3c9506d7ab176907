// Part of the host stand-in.
package io.jmix.core;

import io.jmix.core.metamodel.model.MetaClass;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("core_MessageTools")
public class MessageTools {
    @Autowired
    protected Messages messages;

    public String getEntityCaption(MetaClass metaClass) {
        Class<?> javaClass = metaClass.getJavaClass();
        String caption = messages.getMessage(javaClass, javaClass.getSimpleName());
        return caption.equals(javaClass.getSimpleName()) ? metaClass.getName() : caption;
    }
}
