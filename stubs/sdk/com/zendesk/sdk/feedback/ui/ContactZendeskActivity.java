package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * Stand-in for the Zendesk support SDK's contact screen. It shows the configuration's subject and
 * a message field; Send files the message as a request for the configured identity.
 */
public class ContactZendeskActivity extends Activity {

    private static final String CONFIGURATION = "configuration";

    public static void startActivity(Context context, BaseZendeskFeedbackConfiguration configuration) {
        Intent intent = new Intent(context, ContactZendeskActivity.class);
        intent.putExtra(CONFIGURATION, configuration);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String subject = ((BaseZendeskFeedbackConfiguration) getIntent()
                .getSerializableExtra(CONFIGURATION)).getRequestSubject();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView subjectView = new TextView(this);
        subjectView.setText(subject);
        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            AnonymousIdentity identity = ZendeskConfig.INSTANCE.getIdentity();
            // Send only appends the request to the in-memory list that ZendeskConfig keeps, and
            // nothing is sent over the network, unlike the real SDK's contact screen, which
            // submits the request to the Zendesk support service.
            ZendeskConfig.INSTANCE.getRequests().add(new CreateRequest(subject, message.getText().toString(),
                    identity == null ? null : identity.name, identity == null ? null : identity.email));
            Toast.makeText(this, "Request sent", Toast.LENGTH_LONG).show();
            finish();
        });
        layout.addView(subjectView);
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
    }
}
