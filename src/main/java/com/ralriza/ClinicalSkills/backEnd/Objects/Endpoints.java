/*
 * Plain holder of three public string fields, with no methods or logic.
 */
package com.ralriza.ClinicalSkills.backEnd.Objects;

class Endpoints {

    public String Entry;
    public String Register;
    public String Login;
}
