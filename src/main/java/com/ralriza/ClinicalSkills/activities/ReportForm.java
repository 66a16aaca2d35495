package com.ralriza.ClinicalSkills.activities;

import android.os.Bundle;

import com.ralriza.ClinicalSkills.backEnd.Objects.FormPage;
import com.ralriza.ClinicalSkills.stat.Helpers;

import java.util.HashMap;

/**
 * Activity to make report forms
 *
 * @see {@link com.ralriza.ClinicalSkills.activities.TypedForm}
 */
public class ReportForm extends TypedForm {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Shows the report to the app
   */

  @SuppressWarnings("WeakerAccess")
  @Override
  public void doSubmit() {
    FormPage currentForm = getCurrentForm();
    // The report receives its own copy of the form state map, so later changes to the form do not
    // alter it.
    Helpers.showReport(this, new HashMap<>(currentForm.getFormState()));
  }
}
