/*
 * Collects a process definition, an optional business key, an optional form screen and extra
 * variables through chained calls, then starts one process instance with them in start. The bean
 * is prototype-scoped, so each lookup gives a fresh builder whose state is not shared.
 */
package io.jmix.bpmui.processform;

import io.jmix.ui.screen.FrameOwner;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the process definition of a process form, with the variables collected from the form and
 * the ones given here.
 */
@Component("bpm_ProcessStarting")
@Scope("prototype")
public class ProcessStarting {

    @Autowired
    protected RuntimeService runtimeService;
    @Autowired
    protected ProcessFormVariablesCollector processFormVariablesCollector;

    protected FrameOwner frameOwner;
    /**
     * Must be set before start, which passes its id to the runtime service.
     */
    protected ProcessDefinition processDefinition;
    protected String businessKey;
    protected Map<String, Object> processVariables = new HashMap<>();

    public ProcessStarting withFrameOwner(FrameOwner frameOwner) {
        this.frameOwner = frameOwner;
        return this;
    }

    public ProcessStarting withProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
        return this;
    }

    public ProcessStarting withBusinessKey(String businessKey) {
        this.businessKey = businessKey;
        return this;
    }

    public ProcessStarting addProcessVariable(String name, Object value) {
        processVariables.put(name, value);
        return this;
    }

    public ProcessInstance start() {
        Map<String, Object> variables = new HashMap<>();
        // Form variables go in first and explicit ones after, so on a name clash the value from
        // addProcessVariable wins; without a frame owner only the explicit variables are passed.
        if (frameOwner != null) {
            variables.putAll(processFormVariablesCollector.collectInjectedProcessVariables(frameOwner));
        }
        variables.putAll(processVariables);
        return runtimeService.startProcessInstanceById(processDefinition.getId(), businessKey, variables);
    }
}
