/*
 * Chooses and runs a screen creator for start forms and task forms. Both create methods read the
 * form data for the definition or task, take its type and pick the first registered creator whose
 * isApplicableFor() equals that type. Without form data they fall back to the creator registered
 * for "default". The list of form definitions comes from the window cache.
 */
package io.jmix.bpmui.processform;

import io.jmix.bpm.data.form.FormData;
import io.jmix.bpm.processform.ProcessFormDataExtractor;
import io.jmix.bpmui.processform.screencreator.ProcessFormScreenCreator;
import io.jmix.ui.screen.FrameOwner;
import io.jmix.ui.screen.Screen;

import java.util.List;

import javax.annotation.Nullable;

import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ProcessFormScreens}.
 */
@Component("bpm_ProcessFormScreens")
public class ProcessFormScreensImpl implements ProcessFormScreens {

    @Autowired
    protected ProcessFormWindowCache processFormWindowCache;

    @Autowired
    protected ProcessFormDataExtractor processFormDataExtractor;

    /**
     * Spring injects every ProcessFormScreenCreator bean, and the list order decides which creator
     * wins when two report the same type.
     */
    @Autowired
    protected List<ProcessFormScreenCreator> processFormScreenCreators;

    @Override
    public Screen createStartProcessForm(ProcessDefinition definition, FrameOwner origin) {
        FormData formData = processFormDataExtractor.getStartFormData(definition.getId());
        // Missing form data gives a null type, which selects the default creator below.
        String formType = formData != null ? formData.getType() : null;

        // A type with no matching creator yields null and leads to the IllegalArgumentException
        // below, and the default creator is not tried; with no type, a missing default creator
        // throws IllegalStateException instead.
        ProcessFormScreenCreator formCreator = formType != null
                ? getScreenCreator(formType) : getDefaultScreenCreator();

        if (formCreator != null) {
            ProcessFormScreenCreator.CreationContext creationContext =
                    new ProcessFormScreenCreator.CreationContext(definition, formData, origin);
            return formCreator.createStartProcessScreen(creationContext);
        }

        // Reached only for a non-null type without a creator, because getDefaultScreenCreator
        // never returns null.
        throw new IllegalArgumentException("Unsupported form type " + formType);
    }

    @Override
    public Screen createTaskProcessForm(Task task, FrameOwner origin) {
        FormData formData = processFormDataExtractor.getTaskFormData(task.getId());
        String formType = formData != null ? formData.getType() : null;

        ProcessFormScreenCreator formCreator = formType != null
                ? getScreenCreator(formType) : getDefaultScreenCreator();

        if (formCreator != null) {
            ProcessFormScreenCreator.CreationContext creationContext =
                    new ProcessFormScreenCreator.CreationContext(task, formData, origin);
            // Mirrors the start-form path but uses the task-based creation context and the
            // user-task factory method.
            return formCreator.createUserTaskScreen(creationContext);
        }

        throw new IllegalArgumentException("Unsupported form type " + formType);
    }

    @Override
    public List<FormData> getProcessFormDefinitions() {
        return processFormWindowCache.getProcessFormDefinitions();
    }

    @Nullable
    protected ProcessFormScreenCreator getScreenCreator(String formType) {
        // The match is exact and case-sensitive, and a creator that returns null from
        // isApplicableFor() never matches.
        return processFormScreenCreators.stream()
                .filter(screenCreator -> formType.equals(screenCreator.isApplicableFor()))
                .findFirst()
                .orElse(null);
    }

    protected ProcessFormScreenCreator getDefaultScreenCreator() {
        return processFormScreenCreators.stream()
                .filter(screenCreator -> "default".equals(screenCreator.isApplicableFor()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No registered \"default\" process screen creator found"));
    }
}
