package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk support SDK's configuration. It holds the identity that requests are
 * filed for, and keeps the filed requests in memory in place of the support service.
 */
public enum ZendeskConfig {
    INSTANCE;

    private AnonymousIdentity identity;
    private final List<CreateRequest> requests = new ArrayList<>();

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    public AnonymousIdentity getIdentity() {
        return identity;
    }

    public List<CreateRequest> getRequests() {
        return requests;
    }
}
