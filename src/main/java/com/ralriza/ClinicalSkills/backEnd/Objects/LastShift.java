package com.ralriza.ClinicalSkills.backEnd.Objects;

import java.util.List;

/**
 * Details of the most recent shift, kept as strings with a list of locations. The constructor
 * order is type, location, date, length.
 */
public class LastShift {

    //region DATA MEMBERS

    // Date of shift
    private String Date;

    // Length of shift
    private String Length;

    // Type of shift
    private String Type;

    // Location of shift
    private List<String> Location;

    //endregion


    //region CONSTRUCTORS

    public LastShift(String type, List<String> location, String date, String length){
        Type = type;
        Location = location;
        Date = date;
        Length = length;
    }

    //endregion


    //region GETTERS

    public String getLength() {
        return Length;
    }

    public String getType() {
        return Type;
    }

    public List<String> getLocation() {
        return Location;
    }

    public String getDate() {
        return Date;
    }

    //endregion
}
