package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * POJO for the JSON obtained from pull shift request.
 */
public class Shift extends Response{

    //region DATA MEMBERS

    // Is shift in progress
    private int InProgress;

    // Previous shift object
    private LastShift LastShift;

    //endregion


    //region CONSTRUCTORS

    public Shift(int inProgress, LastShift lastShift){
        InProgress = inProgress;
        LastShift = lastShift;
    }

    //endregion


    //region GETTERS

    public Boolean isInProgress() {
        // Only a flag of exactly 1 counts as in progress, so 0, 2 and -1 all read as false.
        return InProgress == 1;
    }

    public LastShift getLastShift(){
        return LastShift;
    }

    //endregion
}
