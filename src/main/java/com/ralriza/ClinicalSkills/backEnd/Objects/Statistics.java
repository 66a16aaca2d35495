/*
 * Adds five package-private statistic strings to Response's error code, each read through a plain
 * getter with no conversion.
 */
package com.ralriza.ClinicalSkills.backEnd.Objects;

public class Statistics extends Response {

    // The different stat strings
    String Past7DaysSkills;
    String Past7DaysShifts;
    String Past30DaysSkills;
    String Past30DaysShifts;
    /**
     * This field is a plain String, not the LastShift class from this package.
     */
    String LastShift;

    public String getPast7DaysSkills() {
        return Past7DaysSkills;
    }

    public String getPast7DaysShifts() {
        return Past7DaysShifts;
    }

    public String getPast30DaysSkills() {
        return Past30DaysSkills;
    }

    public String getPast30DaysShifts() {
        return Past30DaysShifts;
    }

    public String getLastShift() {
        return LastShift;
    }
}
