package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * How many check-ins a person has made against the number allowed.
 */
public class CheckInLimitView {

	private long checkinCount;
	private long checkinLimit;

	public long getCheckinCount() {
		return checkinCount;
	}

	public long getCheckinLimit() {
		return checkinLimit;
	}

}
