// Part of the host stand-in.
package io.jmix.bpm.config;

import org.springframework.stereotype.Component;

/** Settings of the engine side. */
@Component("bpm_BpmProperties")
public class BpmProperties {
    protected boolean processInitiatorVariableEnabled = true;
    protected String processInitiatorVariableName = "initiator";
    protected boolean dataTaskSpringBeanEntityAttributeEnabled = true;
    protected boolean notificationSendingEnabled = true;

    public boolean isProcessInitiatorVariableEnabled() { return processInitiatorVariableEnabled; }
    public String getProcessInitiatorVariableName() { return processInitiatorVariableName; }
    public boolean isDataTaskSpringBeanEntityAttributeEnabled() { return dataTaskSpringBeanEntityAttributeEnabled; }
    public boolean isNotificationSendingEnabled() { return notificationSendingEnabled; }
}
