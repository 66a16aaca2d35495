/*
 * Covers the home screen, the forms it opens and what reaches the server, the offline queue and
 * cache, and the date helpers. Most tests start a new logged-in user at home and fill TypedForm or
 * ProfileActivity pages through the base class helpers. They then wait for the server's stored
 * entries, settings or profile and for the home screen to refresh. The shift-or-skill button's
 * label shows the home state: "Start shift" with no shift in progress, "Add skill to shift" while
 * the last shift's length has not yet passed. Offline cases remove the active network through the
 * connectivity shadow, so submissions wait in AppState's queue until a flush runs while online.
 */
package com.ralriza.ClinicalSkills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.activities.ProfileActivity;
import com.ralriza.ClinicalSkills.activities.TypedForm;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItemType;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormPage;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.dialogues.DatePickerFrag;
import com.ralriza.ClinicalSkills.dialogues.TimePickerFrag;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class FormsTest extends AppTestBase {

    /**
     * Returns the label of the one button that either starts a shift or adds a skill to the
     * current one.
     */
    private String shiftOrSkill(HomeActivity home) {
        return text(home, R.id.shiftOrSkill);
    }

    /** Fills in and submits the Shift form that the home screen's button opens, with those options. */
    private HomeActivity startShift(HomeActivity home, int type, int location, int length) {
        // The arguments are positions in each row's options: startShift(home, 0, 1, 1) picks Day,
        // Theatre and a length of 8, as the next test asserts. The method returns the HomeActivity
        // started once the form is sent.
        click(home, "Start shift");
        TypedForm form = awaitForm(next(TypedForm.class));
        choose(form, 0, type);
        // The location row is multiple choice: the item is ticked in the list that tapRow returns,
        // and confirm() closes that choice before the length row is chosen.
        shadowOf(tapRow(form, 1)).clickOnItem(location);
        confirm();
        choose(form, 2, length);
        progress(form);
        return next(HomeActivity.class);
    }

    @Test
    public void homeShowsGreetingCountsAndShiftButtonAndTheCachedOnesOffline() {
        HomeActivity home = newUserAtHome();
        // Waiting for the 30-day skill count shows the statistics have arrived, so the other
        // fields are read only after the home screen has filled them.
        await(() -> "0".equals(text(home, R.id.skills30)));
        assertEquals("Welcome, Ann!", text(home, R.id.profileName));
        assertEquals("0", text(home, R.id.shift7));
        assertEquals("Start shift", shiftOrSkill(home));

        // Emptying the shift, stats and profile held in AppState and then dropping the network
        // leaves the new HomeActivity only its cached copies. The same greeting, zero counts and
        // button label must therefore come from the cache.
        AppState.setShift(null, null);
        AppState.setStats(null, null);
        AppState.setProfile(null, null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity offline = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("Welcome, Ann!", text(offline, R.id.profileName));
        assertEquals("0", text(offline, R.id.skills7));
        assertEquals("Start shift", shiftOrSkill(offline));
    }

    @Test
    public void aStartedShiftReachesTheServerAndHomeOffersToAddASkill() {
        HomeActivity home = startShift(newUserAtHome(), 0, 1, 1);
        String email = Helpers.lastLoginEmail;
        // Both conditions are awaited together because sending the form and refreshing home both
        // finish some time after the form closes.
        await(() -> server.entries(email).size() == 1 && "Add skill to shift".equals(shiftOrSkill(home)));
        Map<String, Object> shift = server.entries(email).get(0);
        assertEquals("Shift", shift.get("FormIdentifier"));
        assertEquals("Day", shift.get("SHIFT_TYPE"));
        // The location is stored as a list even when only one place is chosen.
        assertEquals(Arrays.asList("Theatre"), shift.get("SHIFT_LOCATION"));
        assertEquals("8", shift.get("SHIFT_LENGTH"));
    }

    @Test
    public void aSkillGoesThroughPagesActivatedItemAndSummaryToTheServer() {
        HomeActivity home = startShift(newUserAtHome(), 0, 1, 1);
        String email = Helpers.lastLoginEmail;
        await(() -> "Add skill to shift".equals(shiftOrSkill(home)));
        click(home, "Add skill to shift");
        TypedForm form = awaitForm(next(TypedForm.class));
        // Row 2 exists only after Cannulation is chosen in row 1: it is the cannula size item that
        // this choice activates.
        choose(form, 1, 0);
        choose(form, 2, 1);
        progress(form);
        assertEquals("Details", form.getSupportActionBar().getTitle());
        // The action bar's up button returns to the skill page, which must still show 4 rows, the
        // activated item among them.
        shadowOf(form).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(4, ((ListView) form.findViewById(R.id.formItemList)).getAdapter().getCount());
        progress(form);
        enter(form, 2, "Dr Lee");
        progress(form);
        ListView summary = form.findViewById(R.id.formItemList);
        ArrayList<String> lines = new ArrayList<>();
        // Each row is read as the adapter renders it, so the check covers the summary's displayed
        // text. containsAll ignores row order and extra rows.
        for (int i = 0; i < summary.getAdapter().getCount(); i++) {
            lines.add(((TextView) summary.getAdapter().getView(i, null, summary)).getText().toString());
        }
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Skill", "Skill: Cannulation",
                "Cannula size: 20G", "Details", "Supervisor: Dr Lee")));
        progress(form);

        HomeActivity shared = next(HomeActivity.class);
        // Sending a skill also offers to share it through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());
        await(() -> server.entries(email).size() == 2 && "1".equals(text(shared, R.id.skills7)));
        Map<String, Object> skill = server.entries(email).get(1);
        assertEquals("Default", skill.get("FormIdentifier"));
        assertEquals("Cannulation", skill.get("SKILL"));
        assertEquals("20G", skill.get("CANNULA_SIZE"));
        assertEquals("Dr Lee", skill.get("SUPERVISOR"));
        // The supervision item is never touched in this test and still arrives as the boolean
        // false rather than being absent.
        assertEquals(false, skill.get("SUPERVISED"));
    }

    @Test
    public void aSkillWithADateIsStoredUnderThatDate() {
        HomeActivity home = newUserAtHome();
        String email = Helpers.lastLoginEmail;
        click(home, "Add skill with date");
        TypedForm form = awaitForm(next(TypedForm.class));
        assertEquals("Date and Time", form.getSupportActionBar().getTitle());
        // Row 0 opens the time picker first. The test sets it directly and dismisses it so that
        // the date picker follows.
        tapRow(form, 0);
        idle();
        TimePickerFrag time = (TimePickerFrag) form.getFragmentManager().findFragmentByTag("timePicker");
        time.onTimeSet(null, 9, 30);
        time.dismiss();
        idle();
        // Ten days back falls inside the 30-day count but outside the 7-day one, hence skills30 of
        // 1 and skills7 of 0 below.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        ((DatePickerFrag) form.getFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        progress(form);
        choose(form, 1, 3);
        progress(form);
        // The remaining pages are passed without changes until the form is sent.
        progress(form);
        progress(form);

        HomeActivity shared = next(HomeActivity.class);
        await(() -> server.entries(email).size() == 1 && "1".equals(text(shared, R.id.skills30)));
        assertEquals("0", text(shared, R.id.skills7));
        // Only the date, hour and minute are compared; the pickers don't fix the seconds.
        assertTrue(server.entries(email).get(0).get("DATE_TIME").toString()
                .startsWith(Helpers.formatShortDateString(day) + " 09:30:"));
    }

    @Test
    public void settingsAreSentToTheSettingsEndpoint() {
        HomeActivity home = newUserAtHome();
        String email = Helpers.lastLoginEmail;
        click(home, "Settings");
        TypedForm form = awaitForm(next(TypedForm.class));
        choose(form, 1, 0);
        progress(form);
        next(HomeActivity.class);
        // Settings are looked up in the server's settings store, and the empty entries list shows
        // they were not filed as an entry.
        await(() -> server.settings(email) != null);
        assertEquals("Settings", server.settings(email).get("FormIdentifier"));
        assertEquals("Daily", server.settings(email).get("REMINDER_FREQUENCY"));
        assertEquals(true, server.settings(email).get("EMAIL_REMINDERS"));
        assertTrue(server.entries(email).isEmpty());
    }

    @Test
    public void theProfileIsEditedAsAFormAndSaved() {
        HomeActivity home = newUserAtHome();
        String email = Helpers.lastLoginEmail;
        drawer(home, "Edit Profile");
        ProfileActivity profile = awaitForm(next(ProfileActivity.class));
        // Row 2 is the experience level; the untouched first name must still be the registered
        // one.
        enter(profile, 2, "Senior");
        progress(profile);
        awaitToast("Profile updated.");
        assertEquals("Senior", server.profile(email).get("ExperienceLevel"));
        assertEquals("Ann", server.profile(email).get("FirstName"));

        // A second profile screen is loaded while the token is still valid, so revoking the tokens
        // afterwards makes only its save fail.
        ProfileActivity again = awaitForm(Robolectric.setupActivity(ProfileActivity.class));
        server.revokeTokens();
        progress(again);
        awaitToast("Could not update profile.");
    }

    @Test
    public void anHttpErrorStatusLeavesHomeOnItsCacheAndFailsFormsAndProfile() {
        HomeActivity online = newUserAtHome();
        // Waiting for the stats, and opening the shift form once, fill the caches that the failing
        // case below falls back on.
        await(() -> AppState.getStats() != null);
        click(online, "Start shift");
        awaitForm(next(TypedForm.class));
        // From here every request fails with status 500. Home must show its cached values and the
        // cached shift form must still open, but the profile screen reports that it couldn't load.
        server.failWith(500);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        await(() -> "Start shift".equals(shiftOrSkill(home)) && "0".equals(text(home, R.id.skills30)));
        click(home, "Start shift");
        awaitForm(next(TypedForm.class));
        drawer(home, "Edit Profile");
        next(ProfileActivity.class);
        awaitToast("Could not load your profile.");
    }

    @Test
    public void offlineTheCachedFormOpensAndItsSubmissionWaitsUntilOnline() {
        HomeActivity home = newUserAtHome();
        String email = Helpers.lastLoginEmail;
        // The shift form is opened once while online so that it is cached before the network goes
        // away.
        click(home, "Start shift");
        awaitForm(next(TypedForm.class));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so that the same network can be put back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Offline, picking Night, Clinic and the first length still switches home to adding a
        // skill, going by the locally stored last shift. Meanwhile the form waits in the queue and
        // the server holds nothing.
        assertEquals("Add skill to shift", shiftOrSkill(startShift(home, 1, 2, 0)));
        assertEquals(Arrays.asList("Clinic"), AppState.getShift().getLastShift().getLocation());
        assertEquals(1, AppState.getQueuedFormSubmissions().size());
        assertTrue(server.entries(email).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A new home screen opened while online sends the queued form. The wait ends only when the
        // server holds it and the queue is empty.
        Robolectric.setupActivity(HomeActivity.class);
        await(() -> server.entries(email).size() == 1 && AppState.getQueuedFormSubmissions().isEmpty());
        assertEquals("Night", server.entries(email).get(0).get("SHIFT_TYPE"));
    }

    /**
     * Queues a Shift of length 8 whose date page is moved back by hoursAgo hours. The date page's
     * first item holds a Calendar, which is changed in place before queueing.
     */
    private static void queueShift(int hoursAgo) {
        FormItem length = new FormItem(FormItemType.FREETEXT, null, "SHIFT_LENGTH", "Length");
        length.setValue("8");
        FormPage date = Helpers.getDatePage();
        ((Calendar) date.getItems().get(0).getValue()).add(Calendar.HOUR_OF_DAY, -hoursAgo);
        Helpers.queueFormForSubmission(Arrays.asList(date, new FormPage("Shift",
                new ArrayList<>(Arrays.asList(length)))), "Shift", false);
    }

    @Test
    public void aShiftIsInProgressOnlyUntilItsLengthHasPassed() {
        newUserAtHome();
        // Nine hours ago with a length of 8 means the shift ended an hour ago, so home must offer
        // a new shift.
        queueShift(9);
        Helpers.flushFormQueue(app);
        await(() -> AppState.getQueuedFormSubmissions().isEmpty());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The last shift must be loaded before the label is read; otherwise "Start shift" could
        // just be the label shown before any data arrived.
        await(() -> AppState.getShift().getLastShift() != null);
        assertEquals("Start shift", shiftOrSkill(home));

        // Two hours ago leaves 6 of the 8 hours, so this shift is in progress.
        queueShift(2);
        Helpers.flushFormQueue(app);
        await(() -> AppState.getQueuedFormSubmissions().isEmpty());
        HomeActivity later = Robolectric.setupActivity(HomeActivity.class);
        await(() -> "Add skill to shift".equals(shiftOrSkill(later)));
    }

    @Test
    public void theQueueIsCachedAndKeepsWhatTheServerRefused() throws Exception {
        newUserAtHome();
        String email = Helpers.lastLoginEmail;
        // The valid token is kept so it can be restored after the bad one.
        String token = Helpers.getLogin(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        queueShift(1);
        Helpers.flushFormQueue(app);
        // Clearing the in-memory queue and reading it back with unCache proves the queued form had
        // been written to the cache.
        AppState.getQueuedFormSubmissions().clear();
        AppState.unCache(app);
        assertEquals(1, AppState.getQueuedFormSubmissions().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With a token the server never issued, the flush is refused and the form must stay
        // queued.
        Helpers.saveLogin("a token the server never gave", app);
        Helpers.flushFormQueue(app);
        // Nothing signals the refusal, so the test waits a fixed second before checking that the
        // queue still holds the form.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, AppState.getQueuedFormSubmissions().size());

        Helpers.saveLogin(token, app);
        Helpers.flushFormQueue(app);
        await(() -> AppState.getQueuedFormSubmissions().isEmpty());
        // Exactly one entry is expected, since the refused attempt stored nothing.
        assertEquals(1, server.entries(email).size());
    }

    @Test
    public void dateFormatsRoundTrip() {
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.MARCH, 5, 14, 7, 9);
        // Milliseconds are cleared because the long format stops at seconds; otherwise the parsed
        // date would differ from this one by them.
        date.set(Calendar.MILLISECOND, 0);
        assertEquals("2026-03-05 14:07:09", Helpers.formatDateString(date));
        assertEquals(date.getTime(), Helpers.getDateFromString("2026-03-05 14:07:09").getTime());
        assertEquals("2026-03-05", Helpers.formatShortDateString(date));
        assertEquals("2026-03-05", Helpers.formatShortDateString(Helpers.getShortDateFromString("2026-03-05")));
        // formatObject gives a Calendar the long format and returns other values unchanged, here
        // the Integer 7.
        assertEquals("2026-03-05 14:07:09", Helpers.formatObject(date));
        assertEquals(7, Helpers.formatObject(7));
    }

    @Test
    public void aCachedFormReadsBackWithItsValuesAndActivators() {
        HomeActivity home = newUserAtHome();
        click(home, "Add skill with date");
        // Opening the skill form caches the Default form that is read next.
        awaitForm(next(TypedForm.class));
        Pages pages = AppState.getForm("Default");
        // With the date page put first, the skill page moves to index 1 and the page after it to
        // index 2.
        pages.getPages().add(0, Helpers.getDatePage());
        // The skill choice is set by its index 0 and must read back as its option text.
        pages.getPages().get(1).getItems().get(1).setValue(0);
        pages.getPages().get(2).getItems().get(0).setValue(true);
        // Cached under a new name so that the Default form is not replaced.
        AppState.cacheForm("Edited", pages, app);

        Pages read = AppState.getForm("Edited");
        assertEquals(pages.getPages().get(0).getItems().get(0).toString(), read.getPages().get(0).getItems().get(0).toString());
        FormItem skill = read.getPages().get(1).getItems().get(1);
        assertEquals("Cannulation", skill.getValue());
        // The cannula size item must come back as a side effect of the skill item, and the
        // description item must keep its type.
        assertEquals("CANNULA_SIZE", ((FormItem) skill.getSideEffectItems().get(0)).getIdentifier());
        assertEquals(FormItemType.DESCRIPTION, read.getPages().get(1).getItems().get(0).getType());
        assertEquals(true, read.getPages().get(2).getItems().get(0).getValue());
    }
}
