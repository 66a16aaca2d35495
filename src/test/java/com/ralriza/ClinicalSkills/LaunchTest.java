/*
 * Follows the launch screen through three cases. First, the terms PDF is shown and Accept leads to
 * login. Then a second launch goes straight to login once the terms are accepted, and with a saved
 * login token a launch goes to the home screen.
 */
package com.ralriza.ClinicalSkills;

import static org.junit.Assert.assertTrue;

import com.joanzapata.pdfview.PDFView;
import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.activities.LoginActivity;
import com.ralriza.ClinicalSkills.activities.MainActivity;
import com.ralriza.ClinicalSkills.stat.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void termsAreShownUntilAcceptedAndASavedLoginGoesHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((PDFView) main.findViewById(R.id.pdfview)).getText().toString().startsWith("terms.pdf"));
        click(main, "Accept");
        next(LoginActivity.class);

        Robolectric.setupActivity(MainActivity.class);
        next(LoginActivity.class);

        Helpers.saveLogin("a token", app);
        Robolectric.setupActivity(MainActivity.class);
        next(HomeActivity.class);
    }
}
