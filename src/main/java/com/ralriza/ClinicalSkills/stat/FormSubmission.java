package com.ralriza.ClinicalSkills.stat;

import java.util.Map;

/**
 * A completed form waiting in the queue to be sent, either to the settings or the entry endpoint.
 */
public class FormSubmission {

    private final Map<String, Object> formState;
    private final boolean toSettings;

    public FormSubmission(Map<String, Object> formState, boolean toSettings) {
        this.formState = formState;
        this.toSettings = toSettings;
    }

    public Map<String, Object> getFormState() {
        return formState;
    }

    public boolean isToSettings() {
        return toSettings;
    }
}
