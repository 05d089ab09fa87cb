/*
 * Maps event execution policies to integer codes 0 to 4 and back, with NotDefined as 0.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

public enum EventExecutionPolicy {
    NotDefined(0), Sequential(1), SequentialCircularMustComplete(2), Circular(3), RandomAccess(4);
    private final int value;

    EventExecutionPolicy(int value) {
        this.value = value;
    }

    /**
     * Each code from 0 to 4 returns its constant. Anything else, for example -1 or 5, throws
     * AssertionError, which catch (Exception) does not trap.
     */
    public static EventExecutionPolicy getEnumValue(int value) {
        switch (value) {
            case 0:
                return NotDefined;
            case 1:
                return Sequential;
            case 2:
                return SequentialCircularMustComplete;
            case 3:
                return Circular;
            case 4:
                return RandomAccess;
            default:
                throw new AssertionError("Invalid value");
        }
    }

    public int getValue() {
        return value;
    }
}
