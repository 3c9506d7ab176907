/*
 * Lets a model hold and replace its multi-instance loop characteristics model, independent of any
 * business id.
 */
package io.jmix.bpmui.model;

public interface HasMultiInstanceLoopCharacteristics {
    MultiInstanceLoopCharacteristicsModel getMultiInstanceLoopCharacteristics();

    void setMultiInstanceLoopCharacteristics(MultiInstanceLoopCharacteristicsModel characteristics);
}
