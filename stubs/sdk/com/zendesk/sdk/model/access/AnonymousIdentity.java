package com.zendesk.sdk.model.access;

/**
 * Stand-in for the Zendesk support SDK's identity: the name and e-mail a request is filed for.
 */
public class AnonymousIdentity {

    public final String name;
    public final String email;

    public AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }
}
