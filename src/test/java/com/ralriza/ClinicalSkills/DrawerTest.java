/*
 * Checks where the home drawer's entries lead: the two report items, a report the server fails to
 * make, the help and guide video pages, and the contact screen. For each report, queue puts
 * single-item forms into the submission queue, and the queue is flushed and awaited. assertReport
 * then walks ReportForm to ReportView to the outgoing view intent. It reads the PDF behind that
 * intent's content URI and checks the counts in its text with PDFBox.
 */
package com.ralriza.ClinicalSkills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.activities.ReportForm;
import com.ralriza.ClinicalSkills.activities.ReportView;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItemType;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormPage;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.Helpers;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The drawer's reports, help pages and contact screen.
 */
public class DrawerTest extends AppTestBase {

    /**
     * Builds a one-page form of formType holding one free-text item, whose identifier is also its
     * label, and queues it. Nothing reaches the server until Helpers.flushFormQueue runs.
     */
    private static void queue(String formType, String identifier, String value) {
        FormItem item = new FormItem(FormItemType.FREETEXT, null, identifier, identifier);
        item.setValue(value);
        Helpers.queueFormForSubmission(Arrays.asList(new FormPage(formType,
                new ArrayList<>(Arrays.asList(item)))), formType, false);
    }

    /** Enters a shift and three skills, opens the report from the drawer and checks its counts. */
    private void assertReport(String label, String title) throws Exception {
        // FileProvider keeps the paths it read for the whole process; each test has its own cache dir
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it needs setAccessible, and static, so get(null) reads it. It
        // must be emptied before any URI is made below.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        HomeActivity home = newUserAtHome();
        // These four forms give the totals checked below: one Shift form and three Default forms,
        // two of them Cannulation. So the PDF must read Shifts: 1, Skills: 3, Cannulation: 2 and
        // Wound care: 1.
        queue("Shift", "SHIFT_LENGTH", "8");
        queue("Default", "SKILL", "Cannulation");
        queue("Default", "SKILL", "Cannulation");
        queue("Default", "SKILL", "Wound care");
        Helpers.flushFormQueue(app);
        // Waiting until the queue is empty keeps the report from being requested before all four
        // entries are stored, which would lower its counts.
        await(() -> AppState.getQueuedFormSubmissions().isEmpty());

        drawer(home, label);
        ReportForm form = awaitForm(next(ReportForm.class));
        progress(form);
        next(ReportView.class);
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The flag is masked so that other flags on the intent don't matter. Without the read
        // grant, a viewer outside the app couldn't open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("content://com.ralriza.ClinicalSkills.provider", uri.getScheme() + "://" + uri.getAuthority());
        // Reading through the app's own ContentResolver goes through the provider, so a wrong path
        // mapping fails here. Both resources are closed when the block ends.
        try (InputStream in = app.getContentResolver().openInputStream(uri);
             PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains(title));
            assertTrue(text, text.contains("Shifts: 1") && text.contains("Skills: 3"));
            assertTrue(text, text.contains("Cannulation: 2") && text.contains("Wound care: 1"));
        }
    }

    @Test
    public void graphicalReportOpensAsAPdfOfTheEntries() throws Exception {
        assertReport("Graphical Report", "Graphical report");
    }

    @Test
    public void textualReportOpensAsAPdfOfTheEntries() throws Exception {
        assertReport("Textual Report", "Textual report");
    }

    @Test
    public void aReportTheServerFailsToMakeShowsAToast() {
        HomeActivity home = newUserAtHome();
        drawer(home, "Textual Report");
        ReportForm form = awaitForm(next(ReportForm.class));
        // The failure is switched on only after the report form has loaded, so the form still
        // opens and only the report request fails.
        server.failWith(500);
        progress(form);
        next(ReportView.class);
        awaitToast("Failed to get report. Please try again");

        // Clears the toasts seen so far, so the second awaitToast can't be met by the first
        // failure's toast.
        ShadowToast.reset();
        // This is a second kind of failure: the HTTP status is normal again, but the tokens are
        // revoked, so the request is refused for its token. The same form is submitted again and
        // must give the same toast.
        server.failWith(0);
        server.revokeTokens();
        progress(form);
        next(ReportView.class);
        awaitToast("Failed to get report. Please try again");
    }

    @Test
    public void helpAndGuideVideoOpenTheirPages() {
        HomeActivity home = newUserAtHome();
        drawer(home, "Help");
        Intent help = nextIntent();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.app.example/help", help.getDataString());
        drawer(home, "Guide Video");
        Intent video = nextIntent();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.app.example/video", video.getDataString());
    }

    @Test
    public void contactUsFilesARequestForTheUser() {
        HomeActivity home = newUserAtHome();
        drawer(home, "Contact Us");
        ContactZendeskActivity contact = next(ContactZendeskActivity.class);
        // The views are reached by position: in the content frame's first child, child 0 is the
        // subject text and child 1 the description field. Reordering that layout breaks these
        // casts.
        LinearLayout screen = (LinearLayout) ((android.view.ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Android App Ticket", ((TextView) screen.getChildAt(0)).getText().toString());
        ((EditText) screen.getChildAt(1)).setText("The app is great");
        click(contact, "Send");
        // The newest request is taken from the end of the shared INSTANCE's list, so any earlier
        // requests in it don't matter.
        CreateRequest request = ZendeskConfig.INSTANCE.getRequests().get(ZendeskConfig.INSTANCE.getRequests().size() - 1);
        assertEquals("Android App Ticket", request.subject);
        assertEquals("The app is great", request.description);
        // The name and email must match the logged-in user; the test itself typed neither into the
        // screen.
        assertEquals("Ann Smyth", request.name);
        assertEquals(Helpers.lastLoginEmail, request.email);
    }
}
