/*
 * Routes each launch: a stored login goes straight home, an accepted terms flag goes to login, and
 * otherwise terms.pdf from the assets is shown until the user accepts.
 */
package com.ralriza.ClinicalSkills.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.RESTInterface;
import com.ralriza.ClinicalSkills.stat.Helpers;
import com.joanzapata.pdfview.PDFView;

public class MainActivity extends AppCompatActivity {


  RESTInterface rest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
      if (Helpers.getLogin(this) != null) {
          Helpers.goHome(this);
      } else if (Helpers.hasAgreed(this)) {
          Helpers.goToLogin(this);
      } else {
          PDFView pdfView = findViewById(R.id.pdfview);
          pdfView.fromAsset("terms.pdf")
                  .defaultPage(1)
                  .showMinimap(false)
                  .swipeVertical(true)
                  .load();
      }
  }

  public void accept(View view) {
    // Agreement is recorded before leaving, so the next launch skips the terms.
    Helpers.agree(this);
    Helpers.goToLogin(this);
  }
}
