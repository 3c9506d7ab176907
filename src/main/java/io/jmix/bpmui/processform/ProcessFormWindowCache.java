/*
 * Scans the registered screens for controllers annotated with ProcessForm and turns each
 * annotation into a FormData that holds the screen id, outcomes, output variables and parameter
 * names. getProcessFormDefinitions builds the list on its first call and returns that same list
 * afterwards. createFormData and createOutputVariables do the conversion for each screen.
 */
package io.jmix.bpmui.processform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.data.form.FormOutcome;
import io.jmix.bpm.data.form.FormOutputVariable;
import io.jmix.bpm.data.form.FormParam;
import io.jmix.bpmui.processform.annotation.Outcome;
import io.jmix.bpmui.processform.annotation.OutputVariable;
import io.jmix.bpmui.processform.annotation.Param;
import io.jmix.bpmui.processform.annotation.ProcessForm;
import io.jmix.ui.WindowConfig;
import io.jmix.ui.WindowInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps the definitions of the {@link ProcessForm} screens of the window registry, collected on first use.
 */
@Component("bpm_ProcessFormWindowCache")
public class ProcessFormWindowCache {

    @Autowired
    protected WindowConfig windowConfig;

    /**
     * Null until the first call; volatile, so a list built by one thread is seen by other threads.
     * It is never rebuilt, so screens registered after the first call are not included.
     */
    protected volatile List<FormData> processFormDefinitions;

    public List<FormData> getProcessFormDefinitions() {
        // There is no lock: threads that call together before the field is set may each build
        // their own list, and the last assignment is the one kept.
        if (processFormDefinitions == null) {
            processFormDefinitions = windowConfig.getWindows().stream()
                    .filter(windowInfo -> windowInfo.getControllerClass().isAnnotationPresent(ProcessForm.class))
                    .map(this::createFormData)
                    .collect(Collectors.toList());
        }
        return processFormDefinitions;
    }

    protected FormData createFormData(WindowInfo windowInfo) {
        ProcessForm processForm = windowInfo.getControllerClass().getAnnotation(ProcessForm.class);
        FormData formData = new FormData();
        formData.setScreenId(windowInfo.getId());
        for (Outcome outcome : processForm.outcomes()) {
            FormOutcome formOutcome = new FormOutcome();
            formOutcome.setId(outcome.id());
            formOutcome.setOutputVariables(createOutputVariables(outcome.outputVariables()));
            formData.getOutcomes().add(formOutcome);
        }
        // Output variables are read twice, once for each outcome and once for the form as a whole;
        // params carry only the name from the annotation.
        formData.setOutputVariables(createOutputVariables(processForm.outputVariables()));
        for (Param param : processForm.params()) {
            FormParam formParam = new FormParam();
            formParam.setName(param.name());
            formData.getFormParams().add(formParam);
        }
        return formData;
    }

    protected List<FormOutputVariable> createOutputVariables(OutputVariable[] outputVariables) {
        List<FormOutputVariable> result = new ArrayList<>();
        for (OutputVariable outputVariable : outputVariables) {
            FormOutputVariable formOutputVariable = new FormOutputVariable();
            formOutputVariable.setName(outputVariable.name());
            formOutputVariable.setType(outputVariable.type());
            result.add(formOutputVariable);
        }
        return result;
    }
}
