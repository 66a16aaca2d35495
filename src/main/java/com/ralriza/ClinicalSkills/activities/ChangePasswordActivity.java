/*
 * Lets the user change their password. onCreate fills the email field from the profile held in
 * AppState. changePassword takes a View, so it fits a click handler's signature; it checks the
 * three fields locally and then sends them through the Retrofit REST interface. The server's
 * Response is always passed to ExplainError, and the screen closes only when its Error code is 0.
 */
package com.ralriza.ClinicalSkills.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.CustomJsonParsers.FormItemDeSerialiser;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.backEnd.RESTInterface;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.ExplainError;
import com.ralriza.ClinicalSkills.stat.Helpers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Back closes the screen without sending anything, so any typed values are dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The toolbar's up arrow (android.R.id.home) acts like Back; other items fall through to
        // the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Change Password");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Expects AppState to hold a profile at this point; the prefilled email can still be
        // edited before sending.
        EditText emailIn = findViewById(R.id.email_address);
        emailIn.setText(AppState.getProfile().getEmail());
    }

    /**
     * Reads all three fields on each call, so edits made after onCreate are the ones sent.
     */
    public void changePassword(View view) {
        EditText emailIn = findViewById(R.id.email_address);
        EditText curPasswordIn = findViewById(R.id.cur_password);
        EditText newPasswordIn = findViewById(R.id.new_password);
        String email = emailIn.getText().toString();
        String curPassword = curPasswordIn.getText().toString();
        String newPassword = newPasswordIn.getText().toString();
        // The checks run in order and stop at the first failure with a single toast: empty email,
        // then empty current password, then a new password under 8 characters. For example, a
        // 7-character new password is rejected and an 8-character one passes.
        if (email.length() == 0){
            Toast.makeText(getApplicationContext(), "Please enter your email address", Toast.LENGTH_LONG).show();
            return;
        }
        if (curPassword.length() == 0){
            Toast.makeText(getApplicationContext(), "Please enter your current password", Toast.LENGTH_LONG).show();
            return;
        }
        if (newPassword.length() < 8){
            Toast.makeText(getApplicationContext(), "Your new password must be at least 8 characters", Toast.LENGTH_LONG).show();
            return;
        }
        // Builds a Gson converter with the FormItem deserialiser registered, then a Retrofit
        // client on the API base URL; both are rebuilt on every call.
        Gson gson = new GsonBuilder().registerTypeAdapter(FormItem.class, new FormItemDeSerialiser())
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RESTInterface.API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // prepare call
        RESTInterface clinicalSkillsAPI = retrofit.create(RESTInterface.class);

        Call<Response> call = clinicalSkillsAPI.changePassword(email,curPassword, newPassword);

        // enqueue sends the request asynchronously and reports to the callback, which is first
        // wrapped by Helpers.failOnErrorStatus.
        call.enqueue(Helpers.failOnErrorStatus(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response) {
                Response res = response.body();
                // display a notification to the user with the response message
                ExplainError.err(getApplicationContext(), res);
                // Only an Error code of 0 adds the success toast and closes the screen; any other
                // code leaves the fields filled for another try.
                if(res.Error == 0) {
                    Toast.makeText(getApplicationContext(), "Your password has been successfully changed", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            // Reached when the wrapped callback reports a failure; a generic toast is shown and
            // the screen stays open.
            @Override
            public void onFailure(Throwable t) {
                // let user known we failed to fetch data from the endpoint
                Toast.makeText(getApplicationContext(), "Failed to change the password", Toast.LENGTH_LONG).show();
            }
        }));
    }
}
