/*
 * Adds an integer Success flag, package-private and without a getter, to Response's error code.
 */
package com.ralriza.ClinicalSkills.backEnd.Objects;

public class Register extends Response {

    // Success flag
    int Success;
}
