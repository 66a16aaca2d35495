/*
 * Runs the sign-in screen. login() reads the email and password fields, builds a Gson-backed
 * Retrofit client and sends them. When the body's Error is 0 it records the email, stores the
 * returned token and moves to the home screen. A password reset asks for confirmation first, and
 * registration is handed to Helpers. The toolbar's login item triggers the same path as the form
 * button.
 */
package com.ralriza.ClinicalSkills.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.CustomJsonParsers.FormItemDeSerialiser;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.Login;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;
import com.ralriza.ClinicalSkills.backEnd.RESTInterface;
import com.ralriza.ClinicalSkills.stat.ExplainError;
import com.ralriza.ClinicalSkills.stat.Helpers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class LoginActivity extends AppCompatActivity {

  /**
   * Lets the anonymous callbacks pass this activity rather than the callback object.
   */
  AppCompatActivity activity = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    Toolbar toolbar = findViewById(R.id.my_toolbar);
    setSupportActionBar(toolbar);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_login, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.login) {
      // login never reads its View argument, so null is enough from the menu.
      login(null);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Reset forwards the same view to resetPassword; Cancel only closes the dialog and sends
   * nothing.
   */
  public void maybeResetPassword(final View view) {
    new AlertDialog.Builder(this)
        .setTitle("Reset Password")
        .setMessage("Are you sure you want to reset your password?")
        .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            resetPassword(view);
          }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        }).setIcon(android.R.drawable.ic_dialog_info)
        .show();
  }

  public void resetPassword(View view) {
    TextView username = findViewById(R.id.email);
    String usernameText = username.getText().toString();
    // Only an empty field is rejected before sending; any other text, including spaces, is sent to
    // the server as typed.
    if (usernameText.equalsIgnoreCase("")) {
      Toast.makeText(this.getApplicationContext(), "Please enter a valid email address",
          Toast.LENGTH_LONG).show();
      return;
    }
    //Find server
    Gson gson =
        new GsonBuilder().registerTypeAdapter(FormItem.class, new FormItemDeSerialiser()).create();

    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(RESTInterface.API_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();

    RESTInterface service = retrofit.create(RESTInterface.class);

    Call<Response> call = service.resetPassword(usernameText);

    // failOnErrorStatus wraps the callback, so an HTTP error status goes to onFailure while a
    // server error carried in the body comes through onResponse.
    call.enqueue(Helpers.failOnErrorStatus(new Callback<Response>() {
      @Override
      public void onResponse(retrofit.Response<Response> response) {
        // ExplainError.err sees every body first; the confirmation dialog opens only when the
        // body's Error is 0.
        ExplainError.err(getApplicationContext(), response.body());
        if (response.body().Error == 0) {
          // AlertDialog needs the activity rather than the application context, hence
          // LoginActivity.this from inside the callback.
          new AlertDialog.Builder(LoginActivity.this)
              .setTitle("Password Reset")
              .setMessage("Please check your emails as the new password has been sent to you.")
              .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                }
              }).setIcon(android.R.drawable.ic_dialog_info).show();
        }
      }

      //if there is an ERROR.

      @Override
      public void onFailure(Throwable t) {
        // Reached on transport failure or an HTTP error status. Server-side errors in the body
        // arrive through onResponse instead.
        Toast.makeText(getApplicationContext(), "Password reset failed", Toast.LENGTH_LONG).show();
      }
    }));
  }

  public void register(View view) {
    Helpers.register(this);
  }

  /**
   * No fields are checked here; empty email or password is sent, and the server's reply decides.
   */
  public void login(View view) {
    //Find server
    Gson gson =
        new GsonBuilder().registerTypeAdapter(FormItem.class, new FormItemDeSerialiser()).create();

    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(RESTInterface.API_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();

    RESTInterface service = retrofit.create(RESTInterface.class);

    // Final so the callback records the email that was sent, whatever the field holds by then.
    final TextView username = findViewById(R.id.email);
    TextView password = findViewById(R.id.password);
    final String email = username.getText().toString();

    Call<Login> call = service.login(email, password.getText().toString());

    call.enqueue(Helpers.failOnErrorStatus(new Callback<Login>() {
      @Override
      public void onResponse(retrofit.Response<Login> response) {
        ExplainError.err(getApplicationContext(), response.body());
        if (response.body().Error == 0) {
            // Runs only after a successful login, so the email is not recorded for a failed
            // attempt.
            Helpers.lastLoginEmail = email;
          Helpers.checkResponse(response.body(), getApplicationContext());
          // The token is saved before goHome, so the home screen can send Helpers.getLogin with
          // its requests.
          Helpers.saveLogin(response.body().Token, activity);
          Helpers.goHome(activity);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // Reached on transport failure or an HTTP error status; a rejected login that returns a
        // normal status is reported through ExplainError instead.
        Toast.makeText(getApplicationContext(), "Login Failed.", Toast.LENGTH_LONG).show();
      }
    }));
  }

    @Override
    public void onBackPressed() {
        // Don't go back
    }
}
