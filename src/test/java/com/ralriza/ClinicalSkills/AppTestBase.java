package com.ralriza.ClinicalSkills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.activities.LoginActivity;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.Helpers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import retrofit.Callback;

/**
 * Runs the app in Robolectric against the backend replacement in stubs/, and drives its screens
 * the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BackendServer server = BackendServer.start(0);

    static {
        // RESTInterface.API_URL reads this when it is first used
        System.setProperty("api.url", server.url());
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    private static int users;

    @Before
    public void forgetAppState() {
        server.failWith(0);
        AppState.setShift(null, null);
        AppState.setStats(null, null);
        AppState.setProfile(null, null);
        AppState.getQueuedFormSubmissions().clear();
    }

    /** Idles the main looper, where Retrofit's callbacks arrive, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts, checks its class and launches it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> activity) {
        Intent intent = nextIntent();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected Intent nextIntent() {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    protected static void click(Activity activity, String buttonText) {
        View button = find(activity.getWindow().getDecorView(), buttonText);
        assertNotNull(buttonText, button);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the form's row at position: the editor it opens is returned. */
    protected static AlertDialog tapRow(Activity form, int position) {
        idle();
        ListView list = form.findViewById(R.id.formItemList);
        list.performItemClick(list.getChildAt(position), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the free text row at position. */
    protected static void enter(Activity form, int position, String text) {
        ((EditText) shadowOf(tapRow(form, position)).getView()).setText(text);
        confirm();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks an option of the option row at position. */
    protected static void choose(Activity form, int position, int option) {
        shadowOf(tapRow(form, position)).clickOnItem(option);
        idle();
    }

    /** Opens the drawer entry with that label. */
    protected static void drawer(Activity home, String label) {
        ListView list = home.findViewById(R.id.left_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    /** Waits until the form shows a page, and returns the form. */
    protected static <T extends Activity> T awaitForm(T form) {
        await(() -> ((ListView) form.findViewById(R.id.formItemList)).getAdapter() != null);
        return form;
    }

    /** Presses the form's progress action (Next, Summary, Submit). */
    protected static void progress(Activity form) {
        shadowOf(form).clickMenuItem(R.id.formProgress);
        idle();
    }

    /** Registers a new user through the app, and returns the e-mail; the password is mailed. */
    protected static String registerUser() {
        String email = "nurse" + (++users) + "@ward.example";
        Map<String, Object> fields = new HashMap<>();
        fields.put("Email", email);
        fields.put("FirstName", "Ann");
        fields.put("LastName", "Smyth");
        Helpers.register(fields, new Callback<Response>() {
            @Override public void onResponse(retrofit.Response<Response> response) { }
            @Override public void onFailure(Throwable t) { }
        });
        await(() -> !server.mailsTo(email).isEmpty());
        return email;
    }

    protected static String mailedPassword(String email) {
        List<String> mails = server.mailsTo(email);
        String[] words = mails.get(mails.size() - 1).split("\\s+");
        return words[words.length - 1];
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    protected HomeActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, "Login");
        return next(HomeActivity.class);
    }

    /** A new user, logged in, at home with the profile loaded. */
    protected HomeActivity newUserAtHome() {
        String email = registerUser();
        HomeActivity home = logIn(email, mailedPassword(email));
        await(() -> AppState.getProfile() != null && AppState.getShift() != null);
        return home;
    }
}
