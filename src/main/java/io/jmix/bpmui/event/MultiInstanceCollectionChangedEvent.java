package io.jmix.bpmui.event;

import io.jmix.bpmui.model.HasMultiInstanceLoopCharacteristics;
import org.springframework.context.ApplicationEvent;

/**
 * Published when the collection of a multi-instance user task changes and its assignee is to
 * follow the collection's element variable.
 */
public class MultiInstanceCollectionChangedEvent extends ApplicationEvent {

    protected HasMultiInstanceLoopCharacteristics modelElement;
    protected String userTaskAssigneeExpression;

    /**
     * The source must not be null, because ApplicationEvent rejects a null source.
     */
    public MultiInstanceCollectionChangedEvent(Object source, HasMultiInstanceLoopCharacteristics modelElement,
                                               String userTaskAssigneeExpression) {
        super(source);
        // Holds the element itself, not a copy. Later changes to it show through getModelElement.
        this.modelElement = modelElement;
        this.userTaskAssigneeExpression = userTaskAssigneeExpression;
    }

    public HasMultiInstanceLoopCharacteristics getModelElement() {
        return modelElement;
    }

    public String getUserTaskAssigneeExpression() {
        return userTaskAssigneeExpression;
    }
}
