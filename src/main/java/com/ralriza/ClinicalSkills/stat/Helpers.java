/*
 * Static helpers used by the activities, grouped by region. The session token lives in the
 * ClinicalSkills SharedPreferences and is sent by every server call except register. Navigation
 * methods start activities with a new-task flag so any Context can be passed. Server calls build a
 * Retrofit service and wrap the callback so HTTP error statuses arrive as failures, leaving the
 * reply's own Error code to the caller. Form submissions are collected into AppState's queue, then
 * flushFormQueue saves the queue and sends each entry, dropping only those the server accepts.
 */
package com.ralriza.ClinicalSkills.stat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.ralriza.ClinicalSkills.ZenDesk.ZenConfig;
import com.ralriza.ClinicalSkills.activities.ChangePasswordActivity;
import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.activities.LoginActivity;
import com.ralriza.ClinicalSkills.activities.ProfileActivity;
import com.ralriza.ClinicalSkills.activities.RegisterActivity;
import com.ralriza.ClinicalSkills.activities.ReportForm;
import com.ralriza.ClinicalSkills.activities.ReportView;
import com.ralriza.ClinicalSkills.activities.TypedForm;
import com.ralriza.ClinicalSkills.backEnd.CustomJsonParsers.FormItemDeSerialiser;
import com.ralriza.ClinicalSkills.backEnd.Objects.Error;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItemType;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormPage;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.backEnd.Objects.Profile;
import com.ralriza.ClinicalSkills.backEnd.Objects.Report;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.backEnd.Objects.Shift;
import com.ralriza.ClinicalSkills.backEnd.RESTInterface;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Session, navigation, server calls, locally built forms and value formats shared by the
 * activities.
 */
public class Helpers {

    // Email of the last successful login
    public static String lastLoginEmail;

    /**
     * Separate from AppState's cache file, so clearing the token here touches no cached state.
     */
    private static final String PREFERENCES = "ClinicalSkills";
    private static final String TOKEN = "token";
    private static final String AGREED = "agreed";
    /**
     * Base address of the help and video pages opened in the browser.
     */
    private static final String SITE = "http://www.app.example";
    // Formats of LONGDATE and DATE values
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Format of DATE values: the LONGDATE format without the time.
     */
    private static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

    //region SESSION

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved session token, or null when nobody is logged in.
     */
    public static String getLogin(Context context) {
        return preferences(context).getString(TOKEN, null);
    }

    public static void saveLogin(String token, Context context) {
        preferences(context).edit().putString(TOKEN, token).apply();
    }

    public static boolean hasAgreed(Context context) {
        return preferences(context).getBoolean(AGREED, false);
    }

    public static void agree(Context context) {
        preferences(context).edit().putBoolean(AGREED, true).apply();
    }

    /**
     * Removes only the token; the agreed flag and AppState's cache stay, so the next login starts
     * with them.
     */
    public static void logout(Context context) {
        preferences(context).edit().remove(TOKEN).apply();
        goToLogin(context);
    }

    /**
     * Logs out when the server no longer accepts the session token.
     */
    public static void checkResponse(Response response, Context context) {
        // Compares against ordinals, so the order of the Error enum must match the codes the
        // server sends.
        if (response.Error == Error.ERR_TOKEN_INVALID.ordinal()
                || response.Error == Error.ERR_TOKEN_REQUIRED.ordinal()) {
            logout(context);
        }
    }

    public static boolean connectedToInternet(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    //endregion

    //region NAVIGATION

    private static void start(Context context, Intent intent) {
        // Starting an activity from a Context that isn't an Activity, such as the application
        // context, needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void start(Context context, Class<?> activity) {
        start(context, new Intent(context, activity));
    }

    /**
     * The form activity receives the form type to load and whether to ask for a date, as the
     * extras formType and dated.
     */
    private static void form(Context context, Class<?> activity, String formType, boolean dated) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("formType", formType);
        intent.putExtra("dated", dated);
        start(context, intent);
    }

    public static void goHome(Context context) {
        start(context, HomeActivity.class);
    }

    public static void goToLogin(Context context) {
        start(context, LoginActivity.class);
    }

    public static void goHomeAndShare(Context context) {
        start(context, new Intent(context, HomeActivity.class).putExtra("share", true));
    }

    public static void register(Context context) {
        start(context, RegisterActivity.class);
    }

    public static void profile(Context context) {
        start(context, ProfileActivity.class);
    }

    public static void changePassword(Context context) {
        start(context, ChangePasswordActivity.class);
    }

    public static void settings(Context context) {
        form(context, TypedForm.class, "Settings", false);
    }

    public static void createShift(Context context) {
        form(context, TypedForm.class, "Shift", false);
    }

    public static void completeForms(Context context) {
        form(context, TypedForm.class, "Default", false);
    }

    /**
     * Same Default form as completeForms, but with dated set to true.
     */
    public static void createShiftWithDate(Context context) {
        form(context, TypedForm.class, "Default", true);
    }

    public static void graphicalReport(Context context) {
        form(context, ReportForm.class, "GraphicalReport", false);
    }

    public static void textualReport(Context context) {
        form(context, ReportForm.class, "TextualReport", false);
    }

    /**
     * Takes a HashMap rather than a Map because the intent extra must be Serializable.
     */
    public static void showReport(Context context, HashMap<String, Object> options) {
        start(context, new Intent(context, ReportView.class).putExtra("data", options));
    }

    public static void help(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/help")));
    }

    public static void instructionVideo(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/video")));
    }

    public static void contactUs(Context context) {
        ContactZendeskActivity.startActivity(context, new ZenConfig());
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the app that receives the text.
        start(context, Intent.createChooser(intent, "Share"));
    }

    /**
     * Support requests are filed for the user of the cached profile.
     */
    public static void initZenDesk(Context context) {
        // Without a cached profile the support identity is left as it was.
        Profile profile = AppState.getProfile();
        if (profile != null) {
            ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity(
                    profile.getFirstName() + " " + profile.getLastName(), profile.getEmail()));
        }
    }

    //endregion

    //region SERVER

    private static RESTInterface service() {
        // Builds a new service on each call; FormItemDeSerialiser is registered so form items in
        // replies parse the same way as cached forms.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RESTInterface.API_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(FormItem.class, new FormItemDeSerialiser()).create()))
                .build();
        return retrofit.create(RESTInterface.class);
    }

    /** Hands a reply with an HTTP error status, which has no body, to the callback's onFailure. */
    public static <T> Callback<T> failOnErrorStatus(final Callback<T> callback) {
        // Example: a reply with status 500 reaches callback.onFailure as an IOException with the
        // message HTTP 500, so onResponse only ever sees successful replies with a body.
        return new Callback<T>() {
            @Override
            public void onResponse(retrofit.Response<T> response) {
                if (response.isSuccess()) {
                    callback.onResponse(response);
                } else {
                    callback.onFailure(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        };
    }

    public static void register(Map<String, Object> fields, Callback<Response> callback) {
        // Registration sends no token, since the user has none yet.
        service().register(fields).enqueue(failOnErrorStatus(callback));
    }

    public static void getShift(Context context, Callback<Shift> callback) {
        service().getShift(getLogin(context)).enqueue(failOnErrorStatus(callback));
    }

    public static void getProfile(Context context, Callback<Profile> callback) {
        service().getProfile(getLogin(context)).enqueue(failOnErrorStatus(callback));
    }

    public static void submitProfile(Context context, Map<String, Object> profile, Callback<Response> callback) {
        // Each field is cast to String, so a non-text value throws ClassCastException; the email
        // is not sent and cannot be changed here.
        service().postProfile(getLogin(context), (String) profile.get("FirstName"),
                (String) profile.get("LastName"), (String) profile.get("ExperienceLevel")).enqueue(failOnErrorStatus(callback));
    }

    public static void loadForms(String formType, Context context, Callback<Pages> callback) {
        service().getForm(getLogin(context), formType).enqueue(failOnErrorStatus(callback));
    }

    public static void getReport(Context context, Map<String, Object> options, Callback<Report> callback) {
        service().getReport(getLogin(context), options).enqueue(failOnErrorStatus(callback));
    }

    //endregion

    //region FORMS

    private static FormItem textItem(String identifier, String title, String value) {
        // A free text item with no option values, prefilled with the given text.
        FormItem item = new FormItem(FormItemType.FREETEXT, null, identifier, title);
        item.setValue(value);
        return item;
    }

    private static Pages onePage(String title, FormItem... items) {
        Pages pages = new Pages();
        // Copied into an ArrayList because Arrays.asList has a fixed size and the page's item list
        // may be changed later.
        pages.getPages().add(new FormPage(title, new ArrayList<>(Arrays.asList(items))));
        return pages;
    }

    /**
     * @return the registration form, with the fields the register endpoint takes.
     */
    public static Pages getRegisterPages() {
        // Row order is Email, first name, last name; the form keys match the register endpoint's
        // fields.
        return onePage("Register", textItem("Email", "Email", ""),
                textItem("FirstName", "First name", ""), textItem("LastName", "Last name", ""));
    }

    /**
     * @return the profile as a form, with the fields the profile endpoint takes.
     */
    public static Pages getProfilePages(Profile profile) {
        return onePage("Profile", textItem("FirstName", "First name", profile.getFirstName()),
                textItem("LastName", "Last name", profile.getLastName()),
                textItem("ExperienceLevel", "Experience level", profile.getExperienceLevel()));
    }

    /**
     * @return a page asking when the skill was practised, set to now.
     */
    public static FormPage getDatePage() {
        // The value is a Calendar, which formatObject turns into DATE_FORMAT text when sent.
        FormItem item = new FormItem(FormItemType.LONGDATE, null, "DATE_TIME", "Date and time");
        item.setValue(Calendar.getInstance());
        return new FormPage("Date and Time", new ArrayList<>(Arrays.asList(item)));
    }

    public static void queueFormForSubmission(List<FormPage> pages, String formType, boolean toSettings) {
        Map<String, Object> state = new HashMap<>();
        // Pages are merged in order, so when two pages share a key the later page's value wins.
        for (FormPage page : pages) {
            state.putAll(page.getFormState());
        }
        // Put last, so it overrides any item whose identifier is FormIdentifier.
        state.put("FormIdentifier", formType);
        // Only added in memory; the queue reaches the cache when flushFormQueue runs.
        AppState.getQueuedFormSubmissions().add(new FormSubmission(state, toSettings));
    }

    /**
     * Sends each queued submission; those the server does not accept stay queued.
     */
    public static void flushFormQueue(Context context) {
        // Callbacks arrive after the calling activity may be gone, so they hold the application
        // context instead.
        final Context app = context.getApplicationContext();
        // Saved before the connectivity check, so a submission queued offline survives a restart.
        AppState.saveQueue(app);
        if (!connectedToInternet(app)) {
            return;
        }
        RESTInterface service = service();
        // Iterates over a copy because the callbacks remove entries from the live list.
        for (final FormSubmission submission : new ArrayList<>(AppState.getQueuedFormSubmissions())) {
            Call<Response> call = submission.isToSettings()
                    ? service.postSettings(getLogin(app), submission.getFormState())
                    : service.postEntry(getLogin(app), submission.getFormState());
            call.enqueue(failOnErrorStatus(new Callback<Response>() {
                @Override
                public void onResponse(retrofit.Response<Response> response) {
                    // Only error code zero drops the entry; a reply with any other code leaves it
                    // queued and it is sent again on the next flush.
                    if (response.body().Error == 0) {
                        AppState.getQueuedFormSubmissions().remove(submission);
                        AppState.saveQueue(app);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Stays queued for the next flush
                }
            }));
        }
    }

    //endregion

    //region VALUES

    public static String formatDateString(Calendar date) {
        // A new SimpleDateFormat on each call, since one instance can't be shared between threads.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date.getTime());
    }

    public static Calendar getDateFromString(String date) {
        return parse(DATE_FORMAT, date);
    }

    public static String formatShortDateString(Calendar date) {
        return new SimpleDateFormat(SHORT_DATE_FORMAT, Locale.US).format(date.getTime());
    }

    public static Calendar getShortDateFromString(String date) {
        return parse(SHORT_DATE_FORMAT, date);
    }

    /**
     * A text that doesn't parse gives the current time, as a date item without a value has.
     */
    private static Calendar parse(String format, String date) {
        // Starts at the current time, which is what the caller gets back when the text doesn't
        // parse.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(date));
        } catch (ParseException e) {
            // Keeps the current time
        }
        return calendar;
    }

    /**
     * @return the value as it is sent to the server.
     */
    public static Object formatObject(Object value) {
        // Calendars become full date and time text; every other value passes through unchanged.
        if (value instanceof Calendar) {
            return formatDateString((Calendar) value);
        }
        return value;
    }

    //endregion
}
