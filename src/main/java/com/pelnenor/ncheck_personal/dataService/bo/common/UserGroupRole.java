/*
 * Maps group roles, from Common through NCheckAdmin to AllCommonUsers, to integer codes 0 to 4 and
 * back. UserGroup stores its Role field with this type.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum UserGroupRole {
    Common(0), ClientAdmin(1), CustomerAdmin(2), NCheckAdmin(3), AllCommonUsers(4);
    private final int value;


    UserGroupRole(int value) {
        this.value = value;
    }

    /**
     * Each code from 0 to 4 yields one role. Any other value throws AssertionError, which catch
     * (Exception) blocks do not catch.
     */
    public static UserGroupRole getEnumValue(int value) {
        switch (value) {
            case 0:
                return Common;
            case 1:
                return ClientAdmin;
            case 2:
                return CustomerAdmin;
            case 3:
                return NCheckAdmin;
            case 4:
                return AllCommonUsers;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
