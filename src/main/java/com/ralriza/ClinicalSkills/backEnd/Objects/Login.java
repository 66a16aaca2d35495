package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * POJO for the JSON obtained from the login request.
 *
 */
public class Login extends Response {

    // Token
    public String Token;
}
