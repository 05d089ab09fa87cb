/*
 * Converts device status codes between their integer form and enum constants, in both directions.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum DeviceStatus {
    NotDefined(0), Blocked(1), Active(2);
    private final int value;

    DeviceStatus(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 2 throw AssertionError, which is an Error that catch (Exception) blocks
     * do not trap.
     */
    public static DeviceStatus getEnumValue(int value) {
        switch (value) {
            case 0:
                return NotDefined;
            case 1:
                return Blocked;
            case 2:
                return Active;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
