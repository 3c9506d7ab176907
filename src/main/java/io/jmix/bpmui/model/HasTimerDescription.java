/*
 * Adds a readable and replaceable timer description model to a model that carries a business id.
 */
package io.jmix.bpmui.model;

public interface HasTimerDescription extends HasBusinessId {
    TimerDescriptionModel getTimerDescription();

    void setTimerDescription(TimerDescriptionModel timerDescription);
}
