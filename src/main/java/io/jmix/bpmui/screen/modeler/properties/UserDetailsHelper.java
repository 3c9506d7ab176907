/*
 * Collects the names of process variables whose values are UserDetails entities, taken from a BPMN
 * XML string. The public method merges four sources: start-event variables, dynamic-form entity
 * fields, output variables of Jmix screen process forms referenced in the XML, and entity data
 * task variables. It also adds the configured initiator variable when that option is enabled.
 * Three sources resolve an entity name through Metadata and keep it only if its Java class is
 * assignable to UserDetails, while the screen source checks the declared output type directly. The
 * merged names are deduplicated and sorted.
 */
package io.jmix.bpmui.screen.modeler.properties;

import io.jmix.bpm.config.BpmProperties;
import io.jmix.bpm.data.form.FormOutputVariable;
import io.jmix.bpmui.model.FormFieldModel;
import io.jmix.bpmui.model.FormFieldPropertyModel;
import io.jmix.bpmui.model.ProcessVariableModel;
import io.jmix.bpmui.model.ProcessVariablePropertyModel;
import io.jmix.bpmui.parser.BpmnXmlParser;
import io.jmix.bpmui.processform.ProcessFormScreens;
import io.jmix.core.Metadata;
import io.jmix.core.metamodel.model.MetaClass;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component("bpm_UserDetailsHelper")
public class UserDetailsHelper {

    @Autowired
    protected BpmProperties bpmProperties;

    @Autowired
    protected BpmnXmlParser bpmnXmlParser;

    @Autowired
    protected Metadata metadata;

    @Autowired
    protected ProcessFormScreens processFormScreens;

    /**
     * The start-event list serves as the accumulator, and the other sources are appended to it in
     * place. Duplicates are expected: if the start event yields "manager" and a form field also
     * yields "manager", distinct keeps one. Sorting is natural string order, so {"manager",
     * "approver"} becomes ["approver", "manager"].
     */
    public List<String> collectProcessVariablesWithUserDetailsType(String bpmnXml) {
        List<String> processVariableNames = getProcessVariablesWithUserDetailsTypeFromStartEvent(bpmnXml);
        processVariableNames.addAll(getProcessVariablesWithUserDetailsTypeFromDynamicForms(bpmnXml));
        processVariableNames.addAll(getProcessVariablesWithUserDetailsTypeFromJmixScreens(bpmnXml));
        processVariableNames.addAll(getProcessVariablesWithUserDetailsTypeFromCreateEntityDataTasks(bpmnXml));

        // The initiator name is added without any type check, so it appears whenever the property
        // is enabled.
        if (bpmProperties.isProcessInitiatorVariableEnabled()) {
            processVariableNames.add(bpmProperties.getProcessInitiatorVariableName());
        }

        return processVariableNames.stream()
                .distinct()
                .sorted(String::compareTo)
                .collect(Collectors.toList());
    }

    protected List<String> getProcessVariablesWithUserDetailsTypeFromStartEvent(String bpmnXml) {
        return bpmnXmlParser.getProcessVariablesFromStartEvents(bpmnXml).stream()
                .filter(processVariableModel -> "entity".equals(processVariableModel.getType()))
                .filter(processVariableModel -> {
                    // Only the first entityName property counts. A variable lacking one falls back
                    // to an empty name instead of failing.
                    String entityName = processVariableModel.getProperties().stream()
                            .filter(propertyModel -> "entityName".equals(propertyModel.getName()))
                            .findFirst()
                            .map(ProcessVariablePropertyModel::getValue)
                            .orElse("");

                    // findClass returns null for an unregistered name. The Optional chain turns
                    // that into false, so such a variable is dropped rather than throwing.
                    return Optional.ofNullable(metadata.findClass(entityName))
                            .map(MetaClass::getJavaClass)
                            .map(UserDetails.class::isAssignableFrom)
                            .orElse(false);
                })
                .map(ProcessVariableModel::getName)
                .collect(Collectors.toList());
    }

    /**
     * Applies the same entity and UserDetails test as the start-event lookup, but to form fields.
     * The value collected is each field's business ID, not its display name.
     */
    protected List<String> getProcessVariablesWithUserDetailsTypeFromDynamicForms(String bpmnXml) {
        return bpmnXmlParser.getFormFieldsWithUniqueId(bpmnXml).stream()
                .filter(formFieldModel -> "entity".equals(formFieldModel.getType()))
                .filter(formFieldModel -> {
                    String entityName = formFieldModel.getProperties().stream()
                            .filter(propertyModel -> "entityName".equals(propertyModel.getName()))
                            .findFirst()
                            .map(FormFieldPropertyModel::getValue)
                            .orElse("");

                    return Optional.ofNullable(metadata.findClass(entityName))
                            .map(MetaClass::getJavaClass)
                            .map(UserDetails.class::isAssignableFrom)
                            .orElse(false);
                })
                .map(FormFieldModel::getBusinessId)
                .collect(Collectors.toList());
    }

    protected List<String> getProcessVariablesWithUserDetailsTypeFromJmixScreens(String bpmnXml) {
        // Only form definitions whose screen ID appears among the XML's Jmix screen form IDs are
        // considered.
        List<String> jmixScreenFormIds = bpmnXmlParser.getJmixScreenFormIds(bpmnXml);
        // Definitions with null output variables are skipped before flattening, so flatMap never
        // receives a null list. Each output variable's own type is tested against UserDetails
        // without consulting Metadata.
        return processFormScreens.getProcessFormDefinitions().stream()
                .filter(formData -> jmixScreenFormIds.contains(formData.getScreenId()))
                .filter(formData -> formData.getOutputVariables() != null)
                .flatMap(formData -> formData.getOutputVariables().stream())
                .filter(formOutputVariable -> UserDetails.class.isAssignableFrom(formOutputVariable.getType()))
                .map(FormOutputVariable::getName)
                .collect(Collectors.toList());
    }

    protected List<String> getProcessVariablesWithUserDetailsTypeFromCreateEntityDataTasks(String bpmnXml) {
        // Keys are treated as variable names and values as entity names. The key is what is
        // collected, and the value is what is looked up.
        Map<String, String> processVariablesFromEntityDataTasks = bpmnXmlParser.getProcessVariablesFromEntityDataTasks(bpmnXml);
        return processVariablesFromEntityDataTasks.entrySet().stream()
                // An unregistered entity name excludes the variable instead of failing.
                .filter(entry -> Optional.ofNullable(metadata.findClass(entry.getValue()))
                        .map(MetaClass::getJavaClass)
                        .map(UserDetails.class::isAssignableFrom)
                        .orElse(false))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
