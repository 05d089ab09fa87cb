/*
 * Maps entity kinds to integer codes and back. The codes skip 3, so they run from 0 to 2 and then
 * from 4 to 7.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum EntityTypeEnum {
    User(0), UserGroup(1), Task(2), PeripheralMapping(4), Device(5), UserGroupUser(6), Peripheral(7);
    /**
     * Not final, unlike the value field in the other enums here, though only the constructor
     * assigns it.
     */
    private int value;

    EntityTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Any code without a constant, such as 3 or 8, throws AssertionError instead of returning
     * null.
     */
    public static EntityTypeEnum getEnum(int value) {
        switch (value) {
            case 0:
                return User;
            case 1:
                return UserGroup;
            case 2:
                return Task;
            case 4:
                return PeripheralMapping;
            case 5:
                return Device;
            case 6:
                return UserGroupUser;
            case 7:
                return Peripheral;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
