/*
 * Fetches a report described by the "data" extra through Helpers.getReport, then writes its base64
 * payload as a PDF in the cache directory and hands it to an external viewer through a
 * FileProvider URI. The callback stores the reply in report before calling renderReport, which
 * reads it, so renderReport runs only after a reply that carries data. A reply without data goes
 * to the same failure path, which shows a toast and leaves the activity open. Once the viewer is
 * started, the activity finishes itself.
 */
package com.ralriza.ClinicalSkills.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.Objects.Report;
import com.ralriza.ClinicalSkills.stat.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

public class ReportView extends AppCompatActivity {

    WebView webview;
    Report report;
    private static final int PERMISSIONS_CODE_RENDER_REPORT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        webview = findViewById(R.id.webView);

        // Get the variables that have been passed in
        Bundle extras = getIntent().getExtras();
        Map report_options = null;
        if (extras != null) {
            // report_options stays null when no extras were passed, and it is handed to getReport
            // as it is.
            report_options = (Map) extras.getSerializable("data");

        }

        System.out.println("Getting report....");
        setTitle("Loading...");
        // The request starts before the toolbar and WebView client are set up; the title reads
        // "Loading..." until a reply with data sets it to "Report".
        Helpers.getReport(this, report_options, new Callback<Report>() {
            @Override
            public void onResponse(Response<Report> response) {
                // An error reply has no data.
                if (response.body().getData() == null) {
                    onFailure(new Exception("No report"));
                    return;
                }
                System.out.println("Got report...");
                setTitle("Report");
                ReportView.this.report = response.body();
                renderReport();
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("Failed to get report...");
                System.out.println("Message: " + t.getMessage());
                Toast.makeText(getApplicationContext(), "Failed to get report. Please try again", Toast.LENGTH_LONG).show();
            }
        });

        setSupportActionBar(findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get the webview
        webview = findViewById(R.id.webView);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setTitle("Loading...");
                // Activity progress runs from 0 to 10000 while the WebView reports 0 to 100, so 45
                // becomes 4500.
                ReportView.this.setProgress(progress * 100);
                if(progress == 100)
                    setTitle("Report");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // The home case is the up arrow enabled on the toolbar in onCreate, and it just closes
        // this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void renderReport() {
        // A millisecond timestamp in the name gives each render its own file, so an earlier report
        // is not overwritten.
        File file = new File(getBaseContext().getCacheDir(), "report-" + System.currentTimeMillis() + ".pdf");

        // Decode the base64 encoded data
        byte[] decodedData = Base64.decode(report.getData(), Base64.DEFAULT);

        try {
            // false truncates any existing file, and the inner finally closes the stream even when
            // the write throws, so that IOException still reaches the catch below.
            FileOutputStream os = new FileOutputStream(file, false);
            try {
                os.write(decodedData);
                os.flush();
            } finally {
                os.close();
            }

            // Open the pdf in the filesystem
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Context context = getBaseContext();
            // The authority is the package name plus ".provider" and must match a FileProvider the
            // app declares, and the file must be in a directory that provider shares, or
            // getUriForFile throws.
            Uri fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(
                    fileURI,
                    "application/pdf");
            // The read grant lets the chosen PDF viewer open the content URI without access to
            // this app's cache directory.
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Open it
            startActivity(intent);

            // Finishing after the launch means going back from the viewer skips this loading
            // screen.
            finish();

            Toast.makeText(getApplicationContext(), "Saved report.", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), "Report failed to load.", Toast.LENGTH_LONG).show();
        }
    }
}
