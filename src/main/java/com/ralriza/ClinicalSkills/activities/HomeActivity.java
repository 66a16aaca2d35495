/*
 * Runs the home screen that a signed-in user lands on. onCreate stores this instance in AppState
 * and, when launched with a true "share" extra, opens a share prompt. Each onStart restores cached
 * AppState, builds the toolbar and side drawer, then starts three loads: shift, statistics and
 * profile. Each load falls back to the value cached in AppState when offline or when the request
 * fails, and writes successful responses back to AppState. The shift field decides both the label
 * and the action of the single shift/skill button.
 */
package com.ralriza.ClinicalSkills.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.CustomJsonParsers.FormItemDeSerialiser;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.Profile;
import com.ralriza.ClinicalSkills.backEnd.Objects.Shift;
import com.ralriza.ClinicalSkills.backEnd.Objects.Statistics;
import com.ralriza.ClinicalSkills.backEnd.RESTInterface;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.FormSubmission;
import com.ralriza.ClinicalSkills.stat.Helpers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class HomeActivity extends AppCompatActivity {


    /**
     * Null until a shift comes from the server or from AppState; while null the button reads
     * "Loading.." and pressing it retries the fetch instead of opening a form.
     */
    private Shift shift;
  private DrawerLayout mDrawerLayout;
  private ListView mDrawerList;
  private ActionBarDrawerToggle mDrawerToggle;
  /**
   * Kept so the anonymous listeners below can pass the activity itself rather than the listener
   * object.
   */
  private Context context = this;
  private String[] mDrawerTitles;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      // Publishes this instance through shared AppState, before the superclass setup runs.
      AppState.homeActivity = this;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    Bundle extras = getIntent().getExtras();
    // getExtras() is null when the activity was started with no extras, so the share prompt needs
    // both a present "share" key and a true value.
    if (extras != null) {
      if (extras.containsKey("share")) {
        Boolean share = extras.getBoolean("share");
        if (share) {
          Helpers.share(this,
              "I just updated my Clinical Skills using the new #Clinical Skills app. Find out more at http://www.app.example");
        }
      }
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    mDrawerToggle.syncState();
  }

  @Override
  public void onStart() {
    super.onStart();

      // Runs before the loads at the end of this method, which read AppState getters as their
      // offline fallbacks.
      AppState.unCache(this);
      Helpers.initZenDesk(this.getApplicationContext());
    // These titles are both the drawer labels and the keys matched in the click listener below, so
    // a label changed here without its matching branch makes that item do nothing.
    mDrawerTitles = new String[]{"Edit Profile", "Settings", "Change Password", "Help", "Contact Us",
        "Guide Video", "Graphical Report", "Textual Report"};
    mDrawerLayout = findViewById(R.id.drawer_layout);
    mDrawerList = findViewById(R.id.left_drawer_list);
    Toolbar toolbar = findViewById(R.id.my_toolbar);
    this.setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Both overrides swap the toolbar title ("Menu" when open, "Home" when closed), rebuild the
    // options menu and resync the hamburger icon.
    mDrawerToggle =
        new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
            R.string.drawer_close) {
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            getSupportActionBar().setTitle("Home");
            invalidateOptionsMenu();
            mDrawerToggle.syncState();
          }

          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            getSupportActionBar().setTitle("Menu");
            invalidateOptionsMenu();
            mDrawerToggle.syncState();
          }
        };

    // Set the drawer toggle as the DrawerListener
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    // Set the adapter for the list view
    mDrawerList
        .setAdapter(new SideBarAdapter(this, R.layout.side_bar_item, Arrays.asList(mDrawerTitles)));
    // Set the list's click listener
    mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter items are the title strings above, so dispatch is by exact text; an
        // unmatched title falls through every branch silently.
        String item = (String) parent.getAdapter().getItem(position);
        if (item.equals("Settings")) {
          Helpers.settings(context);
        } else if (item.equals("Change Password")) {
          Helpers.changePassword(context);
        } else if (item.equals("Edit Profile")) {
          Helpers.profile(context);
        } else if (item.equals("Help")) {
          Helpers.help(context);
        } else if (item.equals("Contact Us")) {
          // Contact Us alone is given the application context rather than the activity.
          Helpers.contactUs(getApplicationContext());
        } else if (item.equals("Guide Video")) {
          Helpers.instructionVideo(context);
        } else if (item.equals("Graphical Report")) {
          Helpers.graphicalReport(context);
        } else if (item.equals("Textual Report")) {
          Helpers.textualReport(context);
        }
      }
    });
    // When online, each of these sends an asynchronous request, so their results can arrive in any
    // order.
    shiftOrSkillUpdate();
    loadStats();
    loadProfile();
  }

    @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_home, menu);

    return true;
  }

  /**
   * The three labels must stay in step with the three branches of shiftOrSkill: null gives
   * "Loading..", a shift in progress gives "Add skill to shift", any other shift gives "Start
   * shift".
   */
  private void maybeShowShiftCreate() {
    //Set shift button to loading when null or to correct state
    Button shiftOrSkillButton = findViewById(R.id.shiftOrSkill);
    if (shift == null) {
      shiftOrSkillButton.setText("Loading..");
    } else {
      if (shift.isInProgress()) {
        shiftOrSkillButton.setText("Add skill to shift");
      } else {
        shiftOrSkillButton.setText("Start shift");
      }
    }
  }

  /**
   * Chooses the action from the same shift state that chose the button label in
   * maybeShowShiftCreate.
   */
  public void shiftOrSkill(View view) {
    if (shift == null) { //Refresh if the button is pressed in loading state
      shiftOrSkillUpdate();
    } else if (shift.isInProgress()) { //add skill to current shift
      Helpers.completeForms(this);
    } else { //create a new shift
      Helpers.createShift(this);
    }
  }

  public void settings(View view) {
    Helpers.settings(this);
  }

  public void shiftOrSkillUpdate() {
    // Offline with no cached shift, nothing changes and the button keeps whatever text it had.
    if (!Helpers.connectedToInternet(this.getApplicationContext())) {
        if (AppState.getShift() != null) {
            shift = AppState.getShift();
            maybeShowShiftCreate();
        }
        return;
    }
    Helpers.getShift(this, new Callback<Shift>() {
      @Override
      public void onResponse(Response<Shift> shiftResponse) {
        Shift response = shiftResponse.body();
        // An Error of 0 in the body means the server returned a usable shift; any other value is
        // handled like a failed request.
        if (response.Error == 0) {
            boolean hasQueued = AppState.getQueuedFormSubmissions().size() > 0;
            // When submissions are queued, the server may not yet know about a shift started
            // offline. For example, a queue holding only a "Skill" submission adopts the server
            // shift, while a queue holding any "Shift" submission keeps the cached one.
            if (hasQueued) {
                // A queued shift submission takes precedence over the server's shift
                boolean shiftQueued = false;
                for (FormSubmission formSubmission : AppState.getQueuedFormSubmissions()) {
                    if (formSubmission.getFormState().get("FormIdentifier").equals("Shift")) {
                        shiftQueued = true;
                    }
                }
                if (shiftQueued) {
                    shift = AppState.getShift();
                } else {
                    shift = response;
                    AppState.setShift(shift, getApplicationContext());
                }
                // The queue is flushed only after the shift has been chosen, and in both queued
                // cases.
                Helpers.flushFormQueue(context);
            } else {
                shift = response;
                AppState.setShift(shift, getApplicationContext());
            }
          maybeShowShiftCreate();
        } else {
            // A server-side error shows the cached shift if there is one, and raises a toast only
            // when there is none to show.
            if (AppState.getShift() != null) {
                shift = AppState.getShift();
                maybeShowShiftCreate();
            } else {
                Toast.makeText(getApplicationContext(), "Failed to get form.", Toast.LENGTH_LONG).show();
            }
        }
      }


      @Override
      public void onFailure(Throwable t) {
          // With no cached shift, the failure is silent and the button text is left unchanged.
          if (AppState.getShift() != null) {
              shift = AppState.getShift();
              maybeShowShiftCreate();
          }
      }
    });
  }

  /**
   * Fills the four counters (shifts and skills over the past 7 and 30 days), reusing the two
   * locals for the 30-day views.
   */
  private void setStats(Statistics statistics) {
    TextView shifts = findViewById(R.id.shift7);
    shifts.setText(statistics.getPast7DaysShifts());
    TextView skills = findViewById(R.id.skills7);
    skills.setText(statistics.getPast7DaysSkills());
    shifts = findViewById(R.id.shifts30);
    shifts.setText(statistics.getPast30DaysShifts());
    skills = findViewById(R.id.skills30);
    skills.setText(statistics.getPast30DaysSkills());
  }

  public void setProfile(Profile profile){
      TextView text = findViewById(R.id.profileName);
        text.setText("Welcome, " + profile.getFirstName() + "!");
  }

  /**
   * Offline, this shows cached statistics if any and sends no request. Online, it builds a Gson
   * that parses FormItem with FormItemDeSerialiser and a new Retrofit client, then fetches
   * statistics for the stored login.
   */
  public void loadStats() {
    if (!Helpers.connectedToInternet(getApplicationContext())) {
        if (AppState.getStats() != null) {
            setStats(AppState.getStats());
        }
        return;
    }
    Gson gson =
        new GsonBuilder().registerTypeAdapter(FormItem.class, new FormItemDeSerialiser()).create();

    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(RESTInterface.API_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();

    RESTInterface service = retrofit.create(RESTInterface.class);
    Call<Statistics> call =
        service.getStatistics(Helpers.getLogin(this));

    // failOnErrorStatus wraps the callback, so an HTTP error status reaches onFailure and shows
    // the cached statistics instead.
    call.enqueue(Helpers.failOnErrorStatus(new Callback<Statistics>() {
      @Override
      public void onResponse(retrofit.Response<Statistics> statisticsResponse) {
        Statistics response = statisticsResponse.body();
        // The response is checked before it is shown and cached.
        Helpers.checkResponse(response, getApplicationContext());
        setStats(response);
          AppState.setStats(response, getApplicationContext());
      }

      @Override
      public void onFailure(Throwable t) {
        if (AppState.getStats() != null) {
            setStats(AppState.getStats());
        }
      }
    }));
  }

  /**
   * Unlike the shift and statistics loads, the cached profile is shown first even when online, so
   * the welcome line appears at once and is replaced when the server answers.
   */
  private void loadProfile() {
      if (AppState.getProfile() != null) {
          setProfile(AppState.getProfile());
      }
      if (!Helpers.connectedToInternet(getApplicationContext())) {
          return;
      }
    Gson gson =
            new GsonBuilder().registerTypeAdapter(FormItem.class, new FormItemDeSerialiser()).create();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(RESTInterface.API_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    RESTInterface service = retrofit.create(RESTInterface.class);
    Call<Profile> call =
            service.getProfile(Helpers.getLogin(this));

    call.enqueue(Helpers.failOnErrorStatus(new Callback<Profile>() {
      @Override
      public void onResponse(retrofit.Response<Profile> profileResponse) {
        Profile response = profileResponse.body();
        Helpers.checkResponse(response, getApplicationContext());
        setProfile(response);
        AppState.setProfile(response, getApplicationContext());
        // Run again here, after the fresh profile has been stored in AppState; the first call in
        // onStart ran before it arrived.
        Helpers.initZenDesk(getApplicationContext());
      }

      @Override
      public void onFailure(Throwable t) {
      }
    }));
  }

  public void logout(@SuppressWarnings("unused") View view) {
    Helpers.logout(this);
  }

  @Override
  public void onBackPressed() {
    // Back navigation is disabled on this screen
  }

  public void skillWithDate(View view) {
    // Opens shift creation through the helper that includes a date.
    Helpers.createShiftWithDate(this);
  }
}
