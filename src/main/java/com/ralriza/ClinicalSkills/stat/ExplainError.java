/*
 * Maps a response's numeric error code, read as an ordinal of the Error enum, to a fixed English
 * message, and shows that message as a long toast whenever the code is non-zero.
 */
package com.ralriza.ClinicalSkills.stat;

import android.content.Context;
import android.widget.Toast;

import com.ralriza.ClinicalSkills.backEnd.Objects.Error;
import com.ralriza.ClinicalSkills.backEnd.Objects.Response;

/**
 * Turns the server's error codes into text for the user.
 */
public class ExplainError {

    /**
     * Shows the explanation of the response's error, if it has one.
     */
    public static void err(Context context, Response response) {
        // A code of zero shows nothing, so callers can pass every reply here.
        if (response.Error != 0) {
            Toast.makeText(context, response.explain(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param error the ordinal of an {@link Error} constant
     * @return the text that explains it
     */
    public static String error(int error) {
        // The code indexes the enum's constants, so it must lie between zero and their count minus
        // one; a code outside that range throws ArrayIndexOutOfBoundsException.
        switch (Error.values()[error]) {
            case ERR_NO_ERROR:
                return "No error.";
            case ERR_MISSING_PARAMETERS:
                return "Please fill in all the fields.";
            case ERR_INVALID_EMAIL:
                return "That email address is not valid.";
            case ERR_REGISTER_USER_EXISTS:
                return "A user with that email address is already registered.";
            case ERR_LOGIN_INVALID:
                return "The email address or password is incorrect.";
            case ERR_TOKEN_INVALID:
                return "Your session has expired, please log in again.";
            case ERR_TOKEN_REQUIRED:
                return "Please log in.";
            case ERR_NO_PROFILE_INFORMATION:
                return "No profile information was found.";
            // Three server and database failures share one message.
            case ERR_SERVER_ERROR:
            case ERR_DBCONNECT_ERROR:
            case ERR_DBQUERY_ERROR:
                return "The server had a problem, please try again later.";
            case ERR_UNSUPPORTED_METHOD:
                return "The server does not support this request.";
            case ERR_HTTPS_REQUIRED:
                return "A secure connection is required.";
            // Reached by any constant not listed above.
            default:
                return "An unknown error occurred.";
        }
    }
}
