package com.ralriza.ClinicalSkills.ZenDesk;

import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;

/**
 * Implementation of BaseZendeskFeedbackConfiguration providing necessary information to request
 * creation.
 */
public class ZenConfig extends BaseZendeskFeedbackConfiguration {

    /**
     * Every feedback request created through this configuration gets this same subject.
     */
    @Override
    public String getRequestSubject() {
        return "Android App Ticket";
    }

}
