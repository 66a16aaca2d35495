package com.ralriza.ClinicalSkills.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.Helpers;

import retrofit.Callback;
import retrofit.Response;

/**
 * Class that represents a form of any type
 */
public class TypedForm extends Form {
    protected Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the variables that have been passed in
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // formType must be supplied, because the equals call below throws NullPointerException
            // without it.
            formType = extras.getString("formType");
            if(extras.containsKey("dated")) dated = extras.getBoolean("dated");
        }

        // Only "Default" forms are summarised.
        shouldSummarise = formType.equals("Default");

        // If we don't have internet, we must use the cached form
        if(!Helpers.connectedToInternet(this) && AppState.getForm(formType) != null) {
            loadedForms(AppState.getForm(formType));
        }
        // Otherwise we try to get it from the internet
        else if(Helpers.connectedToInternet(this)) {
            // When online, the fresh form replaces the cached copy before it is shown. If the
            // request fails, the cached copy is used instead.
            Helpers.loadForms(formType, this, new Callback<Pages>() {
                @Override
                public void onResponse(Response<Pages> response) {
                    Pages pages = response.body();

                    AppState.cacheForm(formType, pages, getApplicationContext());
                    TypedForm.this.loadedForms(pages);
                }

                @Override
                public void onFailure(Throwable t) {
                    // If we have a cached form, use this instead
                    if(AppState.getForm(formType) != null) {
                        loadedForms(AppState.getForm(formType));
                    } else {
                        Toast.makeText(getApplicationContext(), "Could not connect to the internet, nor find a cached form.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        // We have no internet nor a cached form, hence we notify the user and escape
        else {
            Toast.makeText(getApplicationContext(), "Could not load form from internet or cache, please connect to the internet.", Toast.LENGTH_LONG).show();
            finish();
        }

        // This also runs after finish() above. The menu item may not exist yet, hence the null
        // check. Shift forms label it "Begin".
        ActionMenuItemView progressItem = findViewById(R.id.formProgress);
        if(progressItem != null && formType.equals("Shift")) {
            progressItem.setTitle("Begin");
        }
    }
}
