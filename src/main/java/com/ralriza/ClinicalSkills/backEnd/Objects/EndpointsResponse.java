/*
 * Adds an Endpoints holder, version and status strings to Response's integer Error code.
 */
package com.ralriza.ClinicalSkills.backEnd.Objects;

public class EndpointsResponse extends Response {

    public Endpoints Endpoints;
    public String Version;
    public String Status;
}
