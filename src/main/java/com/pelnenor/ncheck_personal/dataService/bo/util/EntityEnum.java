/*
 * Names the kinds of entity in a fixed declaration order.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

public enum EntityEnum {
	Device, EventLog, Customer, User, UserGroup, Event, Task, Location, Peripheral, DbGuid, ExternalExecutable, Settings, DeleteLog
}
