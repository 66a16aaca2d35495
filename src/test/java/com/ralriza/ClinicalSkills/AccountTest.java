/*
 * Drives the login, registration, password reset, password change and logout screens against the
 * stub server and checks the tokens, mails, toasts and activity changes each one leads to. Each
 * test registers a fresh user through AppTestBase and reads the password from the last mail sent
 * to that address. Server failures are set with failWith, where a status such as 500 makes the
 * server reply with that HTTP status and 0 restores normal replies.
 */
package com.ralriza.ClinicalSkills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralriza.ClinicalSkills.activities.ChangePasswordActivity;
import com.ralriza.ClinicalSkills.activities.HomeActivity;
import com.ralriza.ClinicalSkills.activities.LoginActivity;
import com.ralriza.ClinicalSkills.activities.RegisterActivity;
import com.ralriza.ClinicalSkills.stat.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

    @Test
    public void logInByTheButtonAndByTheMenuItem() {
        String email = registerUser();
        logIn(email, mailedPassword(email));
        String token = Helpers.getLogin(app);
        // Logging in saves a non-empty token.
        assertTrue(token != null && !token.isEmpty());

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, mailedPassword(email));
        shadowOf(login).clickMenuItem(R.id.login);
        next(HomeActivity.class);
        // Logging in again by the menu item replaces the token with a new one.
        assertTrue(!token.equals(Helpers.getLogin(app)));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        String email = registerUser();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, "not the password");
        click(login, "Login");
        awaitToast("The email address or password is incorrect.");
        // A refused login saves no token and opens no other screen.
        assertNull(Helpers.getLogin(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An HTTP status reply reaches the app as a failure, so the generic failure text shows
        // instead of the server's explanation.
        server.failWith(500);
        click(login, "Login");
        awaitToast("Login Failed.");
    }

    @Test
    public void resetPasswordMailsANewOneAndRefusesAnEmptyEmail() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, "Reset password");
        confirm();
        // An empty email is refused with a toast before any request is sent.
        assertEquals("Please enter a valid email address", toast());

        String email = registerUser();
        type(login, R.id.email, email);
        click(login, "Reset password");
        confirm();
        await(() -> "Password Reset".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // One mail from registration and one from the reset.
        assertEquals(2, server.mailsTo(email).size());
        server.failWith(500);
        click(login, "Reset password");
        confirm();
        awaitToast("Password reset failed");
        server.failWith(0);
        // mailedPassword reads the newest mail, so this logs in with the password from the reset.
        logIn(email, mailedPassword(email));
    }

    @Test
    public void registerThenLogInWithTheMailedPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, "Register");
        RegisterActivity register = awaitForm(next(RegisterActivity.class));
        // Rows 0 to 2 are Email, first name and last name, in the order getRegisterPages builds
        // them.
        enter(register, 0, "new.nurse@ward.example");
        enter(register, 1, "Bea");
        enter(register, 2, "Jones");
        progress(register);
        next(LoginActivity.class);
        logIn("new.nurse@ward.example", mailedPassword("new.nurse@ward.example"));
        // The server kept the first name typed into the form.
        assertEquals("Bea", server.profile("new.nurse@ward.example").get("FirstName"));

        register = awaitForm(Robolectric.setupActivity(RegisterActivity.class));
        enter(register, 0, "new.nurse@ward.example");
        enter(register, 1, "Bea");
        enter(register, 2, "Jones");
        progress(register);
        // Registering the same address twice shows the server's text for an existing user.
        awaitToast("A user with that email address is already registered.");
        server.failWith(500);
        progress(register);
        awaitToast("Registration failed.");
    }

    @Test
    public void changePasswordRefusesBadInputThenLogsInWithTheNewOne() {
        HomeActivity home = newUserAtHome();
        String email = Helpers.lastLoginEmail;
        drawer(home, "Change Password");
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        assertEquals(email, text(change, R.id.email_address));

        // The local checks run in order: current password, new password length of at least 8, then
        // email, each refused before any request is sent.
        click(change, "Change password");
        assertEquals("Please enter your current password", toast());
        type(change, R.id.cur_password, mailedPassword(email));
        type(change, R.id.new_password, "short");
        click(change, "Change password");
        assertEquals("Your new password must be at least 8 characters", toast());
        type(change, R.id.email_address, "");
        click(change, "Change password");
        assertEquals("Please enter your email address", toast());

        type(change, R.id.email_address, email);
        type(change, R.id.cur_password, "wrong password");
        type(change, R.id.new_password, "a new password");
        click(change, "Change password");
        // A wrong current password gets the server's login error text.
        awaitToast("The email address or password is incorrect.");

        type(change, R.id.cur_password, mailedPassword(email));
        server.failWith(500);
        click(change, "Change password");
        awaitToast("Failed to change the password");
        server.failWith(0);
        click(change, "Change password");
        awaitToast("Your password has been successfully changed");
        // A successful change closes the screen, and the next step logs in with the new password.
        assertTrue(change.isFinishing());
        logIn(email, "a new password");
    }

    @Test
    public void logOutAndARejectedTokenLogsOut() {
        HomeActivity home = newUserAtHome();
        click(home, "Log out");
        assertNull(Helpers.getLogin(app));
        next(LoginActivity.class);

        String email = Helpers.lastLoginEmail;
        logIn(email, mailedPassword(email));
        // After the server revokes every token, opening the home screen leads back to login and
        // clears the saved token.
        server.revokeTokens();
        HomeActivity rejected = Robolectric.setupActivity(HomeActivity.class);
        next(LoginActivity.class);
        assertNull(Helpers.getLogin(app));
        await(() -> "Start shift".equals(text(rejected, R.id.shiftOrSkill)));
    }
}
