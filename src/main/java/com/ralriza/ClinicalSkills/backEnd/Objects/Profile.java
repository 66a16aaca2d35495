package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * POJO for the JSON obtained from the profile request.
 */
public class Profile extends Response {

    // The user's details
    String FirstName;
    String LastName;
    String Email;
    String ExperienceLevel;

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getEmail() {
        return Email;
    }

    public String getExperienceLevel() {
        return ExperienceLevel;
    }
}
