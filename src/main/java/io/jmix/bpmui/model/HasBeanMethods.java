package io.jmix.bpmui.model;

import io.jmix.bpm.entity.BeanMethodModel;

import java.util.List;

/**
 * Elements holding the Spring bean methods their expressions call.
 */
public interface HasBeanMethods {
    /**
     * No setter is declared; the interface offers only read access to the list.
     */
    List<BeanMethodModel> getBeanMethods();
}
