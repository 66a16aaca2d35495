/*
 * Keeps one static copy per process of the shift, statistics, profile, cached forms and queue of
 * unsent form submissions, shared by every activity and by Helpers. A value can sit in memory, in
 * the AppState SharedPreferences file, or both. Setters write both when given a Context, and
 * unCache copies back only what memory lacks, so it never overwrites a value set since the process
 * started. All JSON goes through one Gson that writes FormItem in the server's shape, so
 * FormItemDeSerialiser reads both server replies and cached forms. The queue list is changed
 * directly by callers and reaches the cache only when saveQueue runs.
 */
package com.ralriza.ClinicalSkills.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.backEnd.CustomJsonParsers.FormItemDeSerialiser;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItemType;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.backEnd.Objects.Profile;
import com.ralriza.ClinicalSkills.backEnd.Objects.Shift;
import com.ralriza.ClinicalSkills.backEnd.Objects.Statistics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State the app keeps while offline: the shift, statistics, profile, forms and queued form
 * submissions. Setters given a Context also write the value to the cache in SharedPreferences; a
 * null Context keeps it in memory only. unCache fills in from the cache what memory doesn't hold.
 */
public class AppState {

    public static HomeActivity homeActivity;

    /**
     * Name of the SharedPreferences file for this cache; it is separate from the file Helpers
     * keeps the token in, so logging out leaves cached state in place.
     */
    private static final String CACHE = "AppState";
    /**
     * Prefix of the cache keys for forms: the form of type Shift is stored under Form:Shift, and
     * unCache strips the prefix to get Shift back.
     */
    private static final String FORM = "Form:";
    /**
     * The list's element type is erased at run time, so Gson needs this token to rebuild
     * FormSubmission objects rather than plain maps.
     */
    private static final Type QUEUE = new TypeToken<List<FormSubmission>>() {}.getType();
    // Nulls are kept so that FormItemDeSerialiser finds every key it reads
    private static final Gson gson = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(FormItem.class, new CachedFormItem()).create();

    private static Shift shift;
    private static Statistics stats;
    private static Profile profile;
    // Forms by type, as JSON, so each getForm gives a fresh copy
    private static final Map<String, String> forms = new HashMap<>();
    /**
     * The same list object lives for the whole process, which is why unCache adds to it instead of
     * replacing it.
     */
    private static final List<FormSubmission> queue = new ArrayList<>();

    public static void unCache(Context context) {
        SharedPreferences cache = cache(context);
        // A missing key gives null, and Gson returns null for null input, so the field just stays
        // empty.
        if (shift == null) shift = gson.fromJson(cache.getString("Shift", null), Shift.class);
        if (stats == null) stats = gson.fromJson(cache.getString("Stats", null), Statistics.class);
        if (profile == null) profile = gson.fromJson(cache.getString("Profile", null), Profile.class);
        // Defaults to an empty JSON array, so a first run with nothing cached adds no entries.
        if (queue.isEmpty()) queue.addAll(gson.<List<FormSubmission>>fromJson(cache.getString("Queue", "[]"), QUEUE));
        for (Map.Entry<String, ?> entry : cache.getAll().entrySet()) {
            if (entry.getKey().startsWith(FORM)) {
                // The cast holds because save only ever stores strings; putIfAbsent keeps any form
                // already cached in memory.
                forms.putIfAbsent(entry.getKey().substring(FORM.length()), (String) entry.getValue());
            }
        }
    }

    public static Shift getShift() {
        return shift;
    }

    public static void setShift(Shift shift, Context context) {
        AppState.shift = shift;
        // A null shift is stored as the JSON text null, which unCache reads back as null.
        save(context, "Shift", gson.toJson(shift));
    }

    public static Statistics getStats() {
        return stats;
    }

    public static void setStats(Statistics stats, Context context) {
        AppState.stats = stats;
        save(context, "Stats", gson.toJson(stats));
    }

    public static Profile getProfile() {
        return profile;
    }

    public static void setProfile(Profile profile, Context context) {
        AppState.profile = profile;
        save(context, "Profile", gson.toJson(profile));
    }

    public static Pages getForm(String formType) {
        // Parsed anew on each call, so changes a caller makes to the returned pages never reach
        // the stored JSON; a type never cached gives null.
        return gson.fromJson(forms.get(formType), Pages.class);
    }

    public static void cacheForm(String formType, Pages pages, Context context) {
        String json = gson.toJson(pages);
        forms.put(formType, json);
        save(context, FORM + formType, json);
    }

    public static List<FormSubmission> getQueuedFormSubmissions() {
        return queue;
    }

    /**
     * Writes the queue of form submissions to the cache.
     */
    static void saveQueue(Context context) {
        save(context, "Queue", gson.toJson(queue, QUEUE));
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String json) {
        if (context != null) {
            // apply writes in the background; the value is already in memory, so readers in this
            // process don't wait for the write.
            cache(context).edit().putString(key, json).apply();
        }
    }

    /**
     * Writes a form item as the server sends it (Type as an ordinal, Value as text), and reads it
     * back through FormItemDeSerialiser.
     */
    private static class CachedFormItem implements JsonSerializer<FormItem>, JsonDeserializer<FormItem> {

        @Override
        public JsonElement serialize(FormItem item, Type type, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();
            // Stored as the ordinal, so reordering FormItemType changes what cached forms read
            // back as.
            obj.addProperty("Type", item.getType().ordinal());
            obj.addProperty("Title", item.getTitle());
            obj.addProperty("Identifier", item.getIdentifier());
            obj.add("Values", context.serialize(item.getValues()));
            // Switch values are written as 1 or 0; every other type stores item.toString() as its
            // text value.
            if (item.getType() == FormItemType.SWITCH) {
                obj.addProperty("Value", Boolean.TRUE.equals(item.getValue()) ? 1 : 0);
            } else {
                obj.addProperty("Value", item.toString());
            }
            obj.add("Activators", context.serialize(item.getActivators()));
            return obj;
        }

        @Override
        public FormItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new FormItemDeSerialiser().deserialize(json, type, context);
        }
    }
}
