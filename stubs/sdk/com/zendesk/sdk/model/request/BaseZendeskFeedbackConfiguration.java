package com.zendesk.sdk.model.request;

import java.io.Serializable;

/**
 * Stand-in for the Zendesk support SDK's feedback configuration (the SDK is not served by a
 * package registry). It names the subject of the requests that the contact screen files.
 */
public abstract class BaseZendeskFeedbackConfiguration implements Serializable {

    public abstract String getRequestSubject();
}
