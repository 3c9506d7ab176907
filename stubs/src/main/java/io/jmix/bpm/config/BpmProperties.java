// Part of the host stand-in.
package io.jmix.bpm.config;

import org.springframework.stereotype.Component;

/** Settings of the engine side; the example or a test may change them. */
@Component("bpm_BpmProperties")
public class BpmProperties {
    protected boolean processInitiatorVariableEnabled = true;
    protected String processInitiatorVariableName = "initiator";
    protected boolean dataTaskSpringBeanEntityAttributeEnabled = true;
    protected boolean notificationSendingEnabled = true;

    public boolean isProcessInitiatorVariableEnabled() { return processInitiatorVariableEnabled; }
    public void setProcessInitiatorVariableEnabled(boolean enabled) { this.processInitiatorVariableEnabled = enabled; }
    public String getProcessInitiatorVariableName() { return processInitiatorVariableName; }
    public void setProcessInitiatorVariableName(String name) { this.processInitiatorVariableName = name; }
    public boolean isDataTaskSpringBeanEntityAttributeEnabled() { return dataTaskSpringBeanEntityAttributeEnabled; }
    public void setDataTaskSpringBeanEntityAttributeEnabled(boolean enabled) { this.dataTaskSpringBeanEntityAttributeEnabled = enabled; }
    public boolean isNotificationSendingEnabled() { return notificationSendingEnabled; }
    public void setNotificationSendingEnabled(boolean enabled) { this.notificationSendingEnabled = enabled; }
}
