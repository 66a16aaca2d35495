/*
 * Builds a FormItem for Gson from one JSON object in a form reply. Type, Title, Identifier and
 * Values are copied when they are not JSON null. Value is then converted according to the item
 * type, or a default for that type is stored when it is null. When Activators is an object, it
 * becomes a map from each key to a list of nested items, which are decoded through the Gson
 * context.
 */
package com.ralriza.ClinicalSkills.backEnd.CustomJsonParsers;

import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItemType;
import com.ralriza.ClinicalSkills.stat.Helpers;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormItemDeSerialiser implements JsonDeserializer<FormItem> {

    @Override
    public FormItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = (JsonObject) json;

        FormItem formItem = new FormItem();
        // Each key read here must be present, because get returns null for an absent key and
        // isJsonNull cannot then be called on it.
        if(!obj.get("Type").isJsonNull()) {
            // Type is the ordinal of FormItemType, so the server's numbering must follow the
            // enum's declared order: 0 picks the first constant, and an index past the end throws.
            int typeIndex = obj.getAsJsonPrimitive("Type").getAsInt();
            formItem.setType(FormItemType.values()[typeIndex]);
        }
        if(!obj.get("Title").isJsonNull()) {
            formItem.setTitle(obj.getAsJsonPrimitive("Title").getAsString());
        }

        if(!obj.get("Identifier").isJsonNull()) {
            formItem.setIdentifier(obj.getAsJsonPrimitive("Identifier").getAsString());
        }

        if(!obj.get("Values").isJsonNull()) {
            // As a raw List, Gson fills Values with Strings for JSON strings, which lets the
            // SINGLEOPTION case below look up Value by its text.
            formItem.setValues(context.deserialize(obj.getAsJsonArray("Values"), List.class));
        }

        if(!obj.get("Value").isJsonNull()) {
            switch (formItem.getType()) {
                case SINGLEOPTION:
                    // Stores the index of the text in Values: with Values ["Yes","No"] and Value
                    // "No" this is 1, and text not in the list gives -1, the same as the default
                    // when Value is null.
                    formItem.setValue(formItem.getValues().indexOf(obj.get("Value").getAsString()));
                    break;
                case FREETEXT:
                case DESCRIPTION:
                case LONGTEXT:
                    formItem.setValue(obj.get("Value").getAsString());
                    break;
                case SWITCH:
                    int toSet = 0;
                    try {
                        toSet = obj.get("Value").getAsInt();
                    } catch(Exception e) {
                        // Non-numeric values count as off
                    }
                    // Any non-zero number counts as on, so 2 gives true and 0 gives false.
                    formItem.setValue(toSet != 0);
                    break;
                case LONGDATE:
                    formItem.setValue(Helpers.getDateFromString(obj.get("Value").getAsString()));
                    break;
                case DATE:
                    formItem.setValue(Helpers.getShortDateFromString(obj.get("Value").getAsString()));
                    break;
                default:
                    break;
            }
        } else {
            switch(formItem.getType()) {
                case SINGLEOPTION:
                    formItem.setValue(-1);
                    break;
                case FREETEXT:
                case DESCRIPTION:
                case LONGTEXT:
                    formItem.setValue("");
                    break;
                case SWITCH:
                    formItem.setValue(false);
                    break;
                case LONGDATE:
                case DATE:
                    // Date items with no value default to the current date and time.
                    formItem.setValue(Calendar.getInstance());
                    break;
                default:
                    break;
            }
        }

        try {
            // getAsJsonObject casts, so a null or array Activators throws ClassCastException
            // before setActivators runs, which leaves the item's activators as they were.
            JsonObject activatorsObj = obj.getAsJsonObject("Activators");
            formItem.setActivators(new HashMap<String, List<FormItem>>());
            for(Map.Entry<String, JsonElement> entry : activatorsObj.entrySet()) {
                FormItem[] items = context.deserialize(entry.getValue(), FormItem[].class);
                // Arrays.asList gives a fixed-size list backed by the decoded array, so these
                // lists cannot grow or shrink.
                formItem.getActivators().put(entry.getKey(), Arrays.asList(items));
            }
        } catch(ClassCastException c) {
            // "Activators" is not an object, so the item has none
        } catch(Exception e) {
            // Other failures, such as a parse error in a nested item, are passed on to the caller.
            throw e;
        }

        switch(formItem.getType()) {
            case EMPTY:
                break;
            case SWITCH:
                break;
            case SINGLEOPTION:

                break;
            case LONGTEXT:
                break;
            case FREETEXT:
                break;
            case LONGDATE:
                break;
            case DATE:
                break;
            case DESCRIPTION:
                break;
        }

        return formItem;
    }
}
