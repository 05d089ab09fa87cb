/*
 * Pairs the two device kinds with integer codes, Server as -1 and Client as 1, and converts codes
 * back to constants.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum DeviceType {
    Server(-1), Client(1);
    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    /**
     * Any other code, including 0, throws AssertionError.
     */
    public static DeviceType getEnumValue(int value) {
        switch (value) {
            case -1:
                return Server;
            case 1:
                return Client;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
