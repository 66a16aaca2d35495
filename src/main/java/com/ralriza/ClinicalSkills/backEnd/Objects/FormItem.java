package com.ralriza.ClinicalSkills.backEnd.Objects;

import com.ralriza.ClinicalSkills.stat.Helpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One input on a form page. For SINGLEOPTION and MULTIOPTION the value is derived from selected
 * indices into Values; other types store Value directly. Activators maps an option string to the
 * items it brings into play.
 */
public class FormItem<T> {

    //region DATA MEMBERS
    
    // Data held in this form item
    private T Value = null;

    // Type of this form item
    private FormItemType Type;

    // Possible values for this form item (used if multi or single option)
    private List<String> Values;

    // Current index requested by user (used if single option only)
    private int currentValueIndex = -1;

    // Current indices requested by user (used if multi option only)
    private boolean[] currentValueIndices = null;

    // Identifier and title
    private String Identifier;
    private String Title;

    // Side effect items and values that activate them
    private Map<String, List<FormItem>> Activators;

    //endregion


    //region CONSTRUCTORS
    
    public FormItem(){
        // Empty constructor
    }
    
    /**
     * Activators starts empty here. The no-arg constructor leaves it null, which
     * getSideEffectItems tolerates.
     */
    public FormItem(FormItemType type, List<String> values, String identifier, String title){
        Type = type;
        Values = values;
        Identifier = identifier;
        Title = title;
        Activators = new HashMap<>();
    }

    //endregion


    //region SETTERS

    public void setIdentifier(String identifier){
        this.Identifier = identifier;
    }
    
    public void setActivators(Map<String, List<FormItem>> activators){
        this.Activators = activators;
    }

    public void setTitle(String title){
        this.Title = title;
    }

    public void setType(FormItemType type) {
        this.Type = type;
    }

    /**
     * Set Values before any selection call, because the selection array is sized only once, on
     * first use.
     */
    public void setValues(List<String> values) {
        this.Values = values;
    }

    /**
     * Stores the raw Value. For the two option types getValue ignores it and reads the selection
     * instead.
     */
    public void setJSONValue(T JSONValue) {
        this.Value = JSONValue;
    }

    //endregion

    //region GETTERS

    public String getIdentifier() { return Identifier; }

    public Map<String, List<FormItem>> getActivators() {
        return Activators;
    }

    public String getTitle() {
        return Title;
    }

    public FormItemType getType() {
        return Type;
    }

    public List<String> getValues() {
        return Values;
    }

    public boolean[] getCurrentValueIndices(){
        makeSureInit();
        return currentValueIndices;
    }

    private void makeSureInit(){
        if(currentValueIndices == null) {
            resetCurrentValueIndices();
        }
    }

    public int getCurrentValueIndex() {
        return currentValueIndex;
    }

    /**
     * Every option starts unselected. With null Values the array stays null, and multi-option
     * calls then throw.
     */
    private void resetCurrentValueIndices() {
        if(Values != null) {
            currentValueIndices = new boolean[Values.size()];
            for (int i = 0; i < currentValueIndices.length; i++)
                currentValueIndices[i] = false;
        }
    }

    /**
     * The casts are unchecked. SINGLEOPTION yields a String, MULTIOPTION a new List of String, and
     * other types the raw Value, so a mismatched T fails only where the caller uses it.
     */
    public T getValue(){
        makeSureInit();
        switch(getType()){
            case SINGLEOPTION:
                // Return value of current value index
                if(currentValueIndex < 0 || currentValueIndex >= Values.size()) // out of possible values
                 return (T)"";
                else
                    return (T)Values.get(currentValueIndex);
            case MULTIOPTION:
                return (T)getMultiOptValues();
            default:
                return Value;
        }
    }
    //endregion

    //region SETTERS

    public void setValue(Object value){
        // The two option types take an Integer index; other types take the value itself. A
        // non-Integer for an option type throws ClassCastException.
        makeSureInit();

        switch(getType()){
            case SINGLEOPTION:
                // The index is not range-checked here. getValue returns "" when it is out of
                // range.
                currentValueIndex = (Integer)value; // value here is the index
                break;

            case MULTIOPTION:
                // Selections accumulate across calls and are cleared only by unSetValue. An index
                // outside Values throws.
                currentValueIndices[(Integer)value]=true; // value here is the index, and must be set currently
                break;

            default:
                Value = (T)value;
                break;
        }
    }

    /**
     * Only clears a multi-option selection; the single-option index is untouched.
     */
    public void unSetValue(int value){
        makeSureInit();
        currentValueIndices[value] = false;
    }

    //endregion

    //region OTHERS

    public List<String> getMultiOptValues(){

        makeSureInit();

        if(currentValueIndices == null) {
            resetCurrentValueIndices();
        }

        List<String> selections = new ArrayList<>();

        // Results follow Values order, not the order the options were selected.
        for(int i = 0; i < currentValueIndices.length; i++){
            if (currentValueIndices[i]) selections.add(Values.get(i));
        }

        return selections;
    }

    //endregion


    //region SIDE EFFECTS ITEMS

    /**
     * If this item is currently active then retrieves a list of all
     * items that the value in this item activates.  Will also
     * look for any side effect items that the activated items
     * are also activating.
     *
     * @return List of all items and side effects that are activated from
     * the currently held values in this item.
     */
    public List<FormItem> getSideEffectItems(){

        // Any String value, including free text, is matched against activator keys. Types whose
        // value is neither a String nor a Collection yield an empty list.
        T value = getValue();

        // The list to return
        List<FormItem> allActivatedItems = new LinkedList<>();

        if(value instanceof Collection){
            allActivatedItems.addAll(getSideEffectItems((Collection) value));
        }
        else if(value instanceof String){
            allActivatedItems.addAll(getSideEffectItems((String) value));
        }

        return allActivatedItems;
    }

    /**
     *
     * @param values A collection of what the current values of this items
     *               are, and thus what other items might should be active.
     * @return List of all items and side effects activated by the given values.
     */
    public List<FormItem> getSideEffectItems(Collection values){

        // The list to return
        List<FormItem> sideEffects = new LinkedList<>();

        // Non-String elements are skipped. Each item's nested side effects are added before the
        // item itself, and the list is not de-duplicated.
        for(Object value: values){
            if(value instanceof String) {
                List<FormItem> items = getSideEffectItems((String)value);
                for(FormItem nestedItem: items){
                    sideEffects.addAll(nestedItem.getSideEffectItems());
                }

                sideEffects.addAll(items);
            }
        }

        return sideEffects;
    }

    /**
     * If this item is currently active then retrieves a list of all
     * items that the activatingValue for this item activates.  Will also
     * look for any side effect items that the activated items
     * are also activating.
     *
     * @param activatingValue - A key of the map which when matched
     *                          means that other items should be active
     * @return List of all items and side effects that are activated from
     * the currently held values in this item.
     */
    public List<FormItem> getSideEffectItems(String activatingValue){

        // The list to return
        List<FormItem> sideEffects = new LinkedList<>();

        // Make sure this item has some activators and a value requested
        if (Activators == null || activatingValue == null)
            return sideEffects;

        // Loop through each activator
        for(String activator: Activators.keySet()){
            // Matching ignores case and surrounding whitespace, so " Yes" matches "yes". Only the
            // first matching key is used.
            if (activator.trim().equalsIgnoreCase(activatingValue.trim()) ){
                sideEffects.addAll(Activators.get(activator));
                // size() is re-read on every pass, so items appended during the loop are expanded
                // too. The activation graph must have no cycle, or this loop never ends.
                for(int i = 0; i < sideEffects.size(); i++)
                    sideEffects.addAll(sideEffects.get(i).getSideEffectItems());
                return sideEffects;
            }
        }
        return sideEffects;
    }

    //endregion


    //region TO STRING

    /**
     * Returns the String representation of this item.
     *
     * @return String representation of this item.
     */
    @Override
    public String toString() {
        // DATE and LONGDATE require the value to be a Calendar.
        switch (Type) {
            case DATE:
                return Helpers.formatShortDateString((Calendar) getValue());

            case LONGDATE:
                return Helpers.formatDateString((Calendar) getValue());

            case MULTIOPTION:
                StringBuffer formatted = new StringBuffer("");
                List<String> list = (List<String>) getValue();
                for (String selection : list) {
                    formatted.append(selection);

                    // Compared by text, not position. For example, [a, b] gives "a, b".
                    if (!selection.equals(list.get(list.size() - 1)))
                        formatted.append(", ");
                }
                return formatted.toString();

            default:
                // Make sure not null
                if (getValue() == null) {
                    return "";
                }
                return getValue().toString();
        }
    }

    //endregion
}
