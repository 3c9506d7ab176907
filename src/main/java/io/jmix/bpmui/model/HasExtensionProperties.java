/*
 * Gives models that carry a business id a replaceable list of extension property models.
 */
package io.jmix.bpmui.model;

import java.util.List;

public interface HasExtensionProperties extends HasBusinessId {
    List<ExtensionPropertyModel> getExtensionProperties();

    void setExtensionProperties(List<ExtensionPropertyModel> properties);
}
