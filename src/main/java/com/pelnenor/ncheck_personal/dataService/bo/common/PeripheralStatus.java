/*
 * Maps peripheral connection states to integer codes 0 to 3 and back.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum PeripheralStatus {
    NotDefined(0), Connected(1), Disconnected(2), NotRegistered(3);
    private final int value;


    PeripheralStatus(int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 3 return their constants. Anything else throws AssertionError, so an unexpected
     * code aborts the lookup rather than mapping to NotDefined.
     */
    public static PeripheralStatus getEnumValue(int value) {
        switch (value) {
            case 0:
                return NotDefined;
            case 1:
                return Connected;
            case 2:
                return Disconnected;
            case 3:
                return NotRegistered;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
