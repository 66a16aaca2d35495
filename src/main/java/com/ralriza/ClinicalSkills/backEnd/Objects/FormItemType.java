package com.ralriza.ClinicalSkills.backEnd.Objects;

/**
 * Only the two option types store selections as indices. DATE and LONGDATE hold a Calendar.
 */
public enum FormItemType {
    // Section headings with description
    DESCRIPTION,

    // Free text boxes
    FREETEXT,
    LONGTEXT,

    // Select from available options
    MULTIOPTION,
    SINGLEOPTION,

    // Numbers
    NUMBER,

    // Dates
    LONGDATE,

    // Switches
    SWITCH,

    // Date
    DATE,

    // No input
    EMPTY
}
