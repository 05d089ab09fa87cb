/*
 * Plain field holder with no accessors that pairs a name and path with a TriggerOn choice, a
 * parameters string and a blocked flag that starts false.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

class ExternalExecutable {
	
	public enum TriggerOn{
		ANY, CHECK_IN, CHECK_OUT, UNIDENTIFIED
	}
	
	public enum Parameter{
		EVENT, SEQUENCE_ID, TIMESTAMP, USER_REF, USER_NAME, SHIFT_CODE, LOCATION  
	}
	
	private Long externalExecutableId;
	private String name;
	private String path;
	private TriggerOn triggerOn;
	private String parameters;
	private boolean blocked = false;

	public ExternalExecutable() {
	}

}
