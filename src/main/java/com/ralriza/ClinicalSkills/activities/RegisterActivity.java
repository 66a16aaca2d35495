package com.ralriza.ClinicalSkills.activities;

import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.stat.ExplainError;
import com.ralriza.ClinicalSkills.stat.Helpers;

import retrofit.Callback;

/**
 * Activity that represents registering a current user in Clinical Skills
 */
@SuppressWarnings({"DefaultFileTemplate", "JavadocReference"})
public class RegisterActivity extends Form {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration form is built locally, so it appears without a server call.
		Pages registerForm = Helpers.getRegisterPages();
		this.loadedForms(registerForm);
		this.getSupportActionBar().setTitle("Register");
		ActionMenuItemView view = this.findViewById(R.id.formProgress);
		if (view != null) {
			view.setTitle("Register");
		}
	}

	/**
	 * Overrides the button inherited from {@link com.ralriza.ClinicalSkills.activities.Form} to deal with registration
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		switch (id) {
			// Up returns to the login screen.
			case android.R.id.home:
				Helpers.goToLogin(this);
			return true;
			// The form progress action submits the registration here instead of the inherited
			// behaviour.
			case R.id.formProgress:
			formButton();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Submits the registration form
	 */

	@SuppressWarnings("WeakerAccess")
	public void formButton() {
		Helpers.register(getCurrentForm().getFormState(), new Callback<Response>() {
			@Override public void onResponse(retrofit.Response<Response> response) {
				Response resp = response.body();
				ExplainError.err(getApplicationContext(), resp);
				// On success the user goes back to login to wait for the emailed password.
				// Otherwise ExplainError has reported the error and the screen stays open.
				if (resp.Error == 0) {
					Toast.makeText(getApplicationContext(), "Registration successful, please check your email " +
						"to get your password.", Toast.LENGTH_LONG).show();
					Helpers.goToLogin(getApplicationContext());
				}
			}

			// A transport failure or an HTTP error status leaves the screen unchanged.
			@Override public void onFailure(Throwable t) {
				Toast.makeText(getApplicationContext(), "Registration failed.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
