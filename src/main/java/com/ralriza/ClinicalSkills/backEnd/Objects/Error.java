package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * Error kinds grouped by area. Response carries its error as an int, not as this enum.
 */
public enum Error {

    // No error
    ERR_NO_ERROR,

    // Generic errors
    ERR_MISSING_PARAMETERS,

    // Registration errors
    ERR_INVALID_EMAIL,
    ERR_REGISTER_USER_EXISTS,

    // Login errors
    ERR_LOGIN_INVALID,

    // Token errors
    ERR_TOKEN_INVALID,
    ERR_TOKEN_REQUIRED,

    // Retrieval errors
    ERR_NO_PROFILE_INFORMATION,

    // Server errors
    ERR_SERVER_ERROR,
    ERR_DBCONNECT_ERROR,
    ERR_DBQUERY_ERROR,

    // Unspecified error
    ERR_UNKNOWN,

    // Unsupported HTTP method
    ERR_UNSUPPORTED_METHOD,

    // User must use https
    ERR_HTTPS_REQUIRED
}
