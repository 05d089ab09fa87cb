/*
 * Ties each event log type to a fixed number from 0 to 3, which getValue returns.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

public enum EventLogType {
	NotDefined(0), Admin(1), Self(2), Dummy(3);

	private final int value;

	private EventLogType(int value) {
		this.value = value;
	}

	/**
	 * This is the inverse of getValue. Any number outside 0 to 3, for example 4, throws
	 * AssertionError; it never returns null.
	 */
	public static EventLogType getEnumValue(int value) {
		switch (value) {
		case 0:
			return NotDefined;
		case 1:
			return Admin;
		case 2:
			return Self;
		case 3:
			return Dummy;
		}
		throw new AssertionError("Invalid value");
	}

	public int getValue() {
		return value;
	}
}
