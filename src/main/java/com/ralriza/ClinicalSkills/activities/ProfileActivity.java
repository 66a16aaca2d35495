/*
 * Edits the signed-in user's profile through the inherited form screen. Each onStart checks
 * connectivity, fetches the profile, converts it into form pages and hands them to loadedForms.
 * submit sends the current form state; success, a server error and a failed request each show a
 * toast and then close the screen.
 */
package com.ralriza.ClinicalSkills.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.backEnd.Objects.Profile;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.stat.Helpers;

import retrofit.Callback;

/**
 * Activity for dealing with a change in profile details for a Clinical Skls user
 */
public class ProfileActivity extends Form {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_form);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Sends form from this activty
	 */

	@Override
	public void submit() {

		Helpers.submitProfile(getApplicationContext(), this.getCurrentForm().getFormState(), new Callback<Response>() {
			@Override
            public void onResponse(retrofit.Response<Response> response) {
                // An HTTP error status goes to onFailure; here the body's Error field decides.
                if (response.body().Error == 0) {
                    Toast.makeText(getApplicationContext(), "Profile updated.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Could not update profile.", Toast.LENGTH_LONG).show();
                }
				// Called for both body outcomes, so the screen closes whether or not the update
				// was accepted.
				finish();

			}

			@Override public void onFailure(Throwable t) {
				Toast.makeText(getApplicationContext(), "Could not update profile.", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so returning to this screen fetches the profile again and reloads
		// the form.
		maybeLoadProfile();
	}

	private void maybeLoadProfile() {

		boolean connected = Helpers.connectedToInternet(getApplicationContext());

		if (! connected) {
			Toast.makeText(getApplicationContext(), "Please connect to the internet to change your profile.", Toast.LENGTH_LONG).show();
			// finish() does not end this method, so the request below is still sent; its failure
			// handler checks isFinishing to avoid a second toast.
			finish();
		}


		Helpers.getProfile(getApplicationContext(), new Callback<Profile>() {

			@Override
            public void onResponse(retrofit.Response<Profile> response) {
				//Conversion from profile type to FormPages
				Profile profile = response.body();
				// Converts the fetched profile into the page structure the inherited form expects.
				Pages list = Helpers.getProfilePages(profile);

				loadedForms(list);
			}

			@Override public void onFailure(Throwable t) {
				// Offline, the screen is already closing with its own message.
				if (!isFinishing()) {
					Toast.makeText(getApplicationContext(), "Could not load your profile.", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}
}
