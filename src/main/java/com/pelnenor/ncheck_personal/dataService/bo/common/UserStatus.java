/*
 * Maps user account states to integer codes 0 to 3 and back. User stores its Status field with
 * this type.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum UserStatus {
    NotDefined(0), Blocked(1), Active(2), Deleted(3);
    private final int value;

    UserStatus(int value) {
        this.value = value;
    }

    /**
     * For example, 3 returns Deleted, while 4 or -1 throws AssertionError instead of falling back
     * to NotDefined.
     */
    public static UserStatus getEnumValue(int value) {
        switch (value) {
            case 0:
                return NotDefined;
            case 1:
                return Blocked;
            case 2:
                return Active;
            case 3:
                return Deleted;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
