package com.zendesk.sdk.model.request;

/**
 * Stand-in for the Zendesk support SDK's request: what the contact screen files.
 */
public class CreateRequest {

    public final String subject;
    public final String description;
    public final String name;
    public final String email;

    public CreateRequest(String subject, String description, String name, String email) {
        this.subject = subject;
        this.description = description;
        this.name = name;
        this.email = email;
    }
}
