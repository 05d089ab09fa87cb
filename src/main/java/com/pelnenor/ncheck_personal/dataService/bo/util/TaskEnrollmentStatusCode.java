/*
 * Lists the outcomes an enrollment can report: Success, or a specific refusal such as a blocked
 * user, a wrong event order, a location limit or a failed verification. TaskEnrollEventData
 * carries one of these as its Status.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

public enum TaskEnrollmentStatusCode {
	Success, Undefined, Error, UserNotFound, MultipleUsersFound, DeviceNotFound, UserBlocked, EventNotFound, FirstEventNotFound, LastEventNotFound, MultipleEventsFound, TasksNotFound, MultitpleTasksFound, EnrollmentFailed, EnrolledForEvent, EventOrderMismatch, EventNotSupportedByDevice, InvalidOrderOfTimeStamps, StartEndInDifferentShifts, FaceTimeoutDelay, UserAlreadyCheckedIn, UserAlreadyCheckedOut, RestrictedTimestamp, VerificationFailed, VerificationKeyRequired, LocationRestricted, DeviceNotActivated, TaskIterationsOverlapping, LowQualityScan, TemplateCaptureCompleted, WaitingForPair, PasswordLoginDisabled, UserBlockedFromDevice
}
