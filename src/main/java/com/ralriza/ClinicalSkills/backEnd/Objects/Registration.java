package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * POJO for the JSON sent with the register request.
 *
 */
public class Registration {

    // Email, firstname, lastname
    final String Email;
    final String FirstName;
    final String LastName;

    /**
     * Creates a Registration object to be sent to the server for registration.
     * @param email User's email
     * @param firstName User's firstname
     * @param lastName User's lastname
     */
    public Registration(String email, String firstName, String lastName){
        // All fields are final and set only here, so they cannot change after construction.
        this.Email = email;
        this.FirstName = firstName;
        this.LastName = lastName;
    }
}
