package com.ralriza.ClinicalSkills.backEnd.Objects;

import com.ralriza.ClinicalSkills.stat.ExplainError;

/**
 * POJO for any response.  Used only to hold the error code.
 */
public class Response {

    // Error code
    public int Error;

    // Explain any error
    public String explain(){
        // Converts the integer error code into text through ExplainError.
        return ExplainError.error(Error);
    }
}
