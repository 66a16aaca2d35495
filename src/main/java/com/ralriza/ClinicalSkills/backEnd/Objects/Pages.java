/*
 * Adds a list of form pages, starting empty rather than null, to Response's error code.
 */
package com.ralriza.ClinicalSkills.backEnd.Objects;

import java.util.LinkedList;
import java.util.List;

public class Pages extends Response {

    List<FormPage> Pages = new LinkedList<>();

    /**
     * Returns the field itself, so changes made by callers show in this object.
     */
    public List<FormPage> getPages(){ return Pages; }
}
