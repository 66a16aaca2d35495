package com.ralriza.ClinicalSkills.dialogues;

/**
 * This interface can be used as a pseudo-callback.
 *
 */
public interface GenericCallback {
    /**
     * Called with no arguments after a picker has stored its value.
     */
    void doThis();
}
