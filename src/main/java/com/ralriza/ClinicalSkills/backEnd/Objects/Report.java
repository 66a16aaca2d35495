package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * Read-only holder of report data. This class itself never assigns Data.
 */
public class Report {

    //region DATA MEMBERS

    // Report data
    private String Data;

    //endregion


    //region GETTERS

    public String getData() {
        return Data;
    }

    //endregion
}
