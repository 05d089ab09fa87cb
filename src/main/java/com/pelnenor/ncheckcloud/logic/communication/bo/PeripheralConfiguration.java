/*
 * Groups an AuthenticationMode, an Events choice and a set of ExternalExecutable entries under a
 * nullable id, each read and written through a getter and setter.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Set;

public class PeripheralConfiguration {
	
	public enum AuthenticationMode{
		IDENTIFICATION, VERIFICATION, NONE
	}
	
	/**
	 * Has no UNIDENTIFIED constant, unlike ExternalExecutable.TriggerOn, so converting between the
	 * two by name fails for that value.
	 */
	public enum Events{
		ANY, CHECK_IN, CHECK_OUT
	}
	
	private Long peripheralConfigurationId;
	private AuthenticationMode authenticationMode;
	private Events events;
	/**
	 * ExternalExecutable defines no equals or hashCode, so set membership goes by identity: two
	 * entries with identical fields are both kept.
	 */
	private Set<ExternalExecutable> externalExecutables;
	
	public AuthenticationMode getAuthenticationMode() {
		return authenticationMode;
	}

	public Events getEvents() {
		return events;
	}

	public Long getPeripheralConfigurationId() {
		return peripheralConfigurationId;
	}
	
	public Set<ExternalExecutable> getExternalExecutables() {
		return externalExecutables;
	}

	public void setAuthenticationMode(AuthenticationMode authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setEvents(Events events) {
		this.events = events;
	}

	public void setPeripheralConfigurationId(Long peripheralConfigurationId) {
		this.peripheralConfigurationId = peripheralConfigurationId;
	}

	public void setExternalExecutables(Set<ExternalExecutable> externalExecutables) {
		this.externalExecutables = externalExecutables;
	}
	
}
