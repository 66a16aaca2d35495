package com.ralriza.ClinicalSkills.backEnd.Objects;

import com.ralriza.ClinicalSkills.stat.Helpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A titled group of form items. The list is kept as passed, not copied.
 */
public class FormPage {

    //region DATA MEMBERS

    // The title and list of items belonging to this form page
    public final String Title;
    public final List<FormItem> Items;

    //endregion


    //region CONSTRUCTORS

    public FormPage(String title, List<FormItem> items){
        Title = title;
        Items = items;

    }

    //endregion


    //region GETTERS

    public String getTitle() {
        return Title;
    }

    public List<FormItem> getItems() {
        return Items;
    }

    /**
     * Return the current state of the form values/inputs.
     *
     * @return A HashMap mapping the form item identifiers to their
     * current state.
     */
    public Map<String, Object> getFormState(){
        // Keys are item identifiers. Activated items are added after their parent, so a repeated
        // identifier keeps the last value written. Items reached only through activators are
        // included too.
        Map<String, Object> currentFormState = new HashMap<>();
        for (FormItem item : getItems()){
            currentFormState.put(item.getIdentifier(), Helpers.formatObject(item.getValue()));
            for (FormItem sideItem : (List<FormItem>)item.getSideEffectItems()){
                currentFormState.put(sideItem.getIdentifier(), Helpers.formatObject(sideItem.getValue()));
            }
        }
        return currentFormState;
    }


}
