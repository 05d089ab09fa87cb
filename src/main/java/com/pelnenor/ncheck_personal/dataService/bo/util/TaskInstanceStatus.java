/*
 * Lists the states a task instance can be in, each with a fixed number from 0 to 6 that getValue
 * returns and getEnumValue maps back.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

public enum TaskInstanceStatus {
	Valid(0), DoesNotStartFromFirst(1), SequenceNotFollowed(2), SameEventRepeat(3), SequenceNotFinished(4), Deleted(5), CheckedIn(6);

	private final int value;

	private TaskInstanceStatus(int value) {
		this.value = value;
	}

	/**
	 * Any number outside 0 to 6 throws AssertionError instead of returning null, so callers may
	 * pass only values this enum defines.
	 */
	public static TaskInstanceStatus getEnumValue(int value) {
		switch (value) {
		case 0:
			return Valid;
		case 1:
			return DoesNotStartFromFirst;
		case 2:
			return SequenceNotFollowed;
		case 3:
			return SameEventRepeat;
		case 4:
			return SequenceNotFinished;
		case 5:
			return Deleted;
		case 6:
			return CheckedIn;
		}
		throw new AssertionError("Invalid value");
	}

	public int getValue() {
		return value;
	}

}
