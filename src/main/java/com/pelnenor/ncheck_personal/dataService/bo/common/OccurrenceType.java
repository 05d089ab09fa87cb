/*
 * Maps occurrence kinds such as Once, Daily and Yearly to integer codes 0 to 7 and back.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum OccurrenceType {
    NotDefined(0), Optional(1), Once(2), Hourly(3), Daily(4), Monthly(5), Yearly(6), CustomCalender(7);
    private final int value;


    OccurrenceType(int value) {
        this.value = value;
    }

    /**
     * Unlike the other lookups in this package it never throws. Code 0 and any unknown code, for
     * example 9 or -1, fall to the default and return NotDefined.
     */
    public static OccurrenceType getEnumValue(int value) {
        switch (value) {
            case 1:
                return Optional;
            case 2:
                return Once;
            case 3:
                return Hourly;
            case 4:
                return Daily;
            case 5:
                return Monthly;
            case 6:
                return Yearly;
            case 7:
                return CustomCalender;
            default:
                return NotDefined;
        }
    }

    public int getValue() {
        return value;
    }
}
