/*
 * Lists every status that task, enrollment and event operations report, in one flat enum. Other
 * enums are converted into it by exact constant name through valueOf, so near-duplicates such as
 * Error and ERROR, or UserNotfound and UserNotFound, are separate values. Renaming or merging any
 * constant can break those conversions.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

public enum TaskStatusCommonCode {

Ok,
OperationFailed,
Error,
DuplicateRecord,
DuplicateLoginName,
DuplicateEmployeCode,
EndpointNotFound,
BadRequest,
TimeOut,
CustomerNotFound,
InvalidSession,
InvalidGroup,
ModalitiesDuplicated,
DeviceNotFound,
DeviceNotActivated,
UserNotfound,
UNKNOWN_ERROR,
/**
 * A ReturnCode of SUCCESS does not map to this constant in TaskEnrollEventDataReturnValue, which
 * substitutes EnrolledForEvent.
 */
SUCCESS,
ERROR , 
SOCKET_TIMEOUT,
BAD_REQUEST,
AUTHENTICATION_FAILED,
EMAIL_NOT_SENT,
USER_NOT_AVAILABLE,
ALREADY_REGISTERED,
USERGROUP_NOT_AVAILABLE,
USER_NOT_FOUND_IN_GROUP,
HAS_REGISTERED_DEVICES,
HAS_EVENTLOGS,
INVALID_TOKEN,
TOKEN_EXPIRED,
REGISTRATION_NOT_ALLOWED,
INVALID_EMAIL,
TASK_NOT_AVAILABLE,
SHEDULE_NOT_AVAILABLE,
CUSTOMER_PLAN_NOT_SUPPORTED,
CANNOT_DOWNGRADE_CUSTOMER_PLAN,
INVALID_EMPCODE,
DEVICE_NOT_AVAILABLE,
DEVICE_NOT_REGISTERED,
FIRST_NAME_EMPTY,
LAST_NAME_EMPTY,
PASSWORD_WITHOUT_EMAIL,
EVENTLOG_NOT_AVAILABLE,
NO_MATCH_FOUND,
SYSTEM_ERROR,
INVALID_CLIENT_TIME,
NO_TEMPLATES_AVAILABLE,
ADDED_TO_UNIDENTIFIED,
EMAIL_ALREADY_TAKEN,
PARTIALLY_ADDED,
ALREADY_HAVE_TEMPLATE,
INVALID_SHIFT,
TASK_HAS_EVENTLOGS,
TASK_HAS_ERRORLOGS,
NO_TEMPLATES_SELECTED,
TASK_RESTRICTED,
ENROLL_FAILED,
ATTENDANCE_NOT_ALLOWED,
INVALID_TASK_PARAMETERS ,
	 INVALID_UNIDENTIFIED_IMAGE,
	 CUSTOMER_BLOCKED,

/**
 * Common Status and TaskEnrollEvent Status
 */
Success,
Undefined,
UserNotFound,
MultipleUsersFound,
UserBlocked,
EventNotFound,
FirstEventNotFound,
LastEventNotFound,
MultipleEventsFound,
TasksNotFound,
MultitpleTasksFound,
EnrollmentFailed,
/**
 * The status given to a result built from an EventReport whose ReturnCode is SUCCESS.
 */
EnrolledForEvent,
EventOrderMismatch,
EventNotSupportedByDevice,
InvalidOrderOfTimeStamps,
StartEndInDifferentShifts,
FaceTimeoutDelay,
UserAlreadyCheckedIn,
UserAlreadyCheckedOut,
RestrictedTimestamp,
VerificationFailed,
VerificationKeyRequired,
LocationRestricted,
TaskIterationsOverlapping,
LowQualityScan,
TemplateCaptureCompleted,
WaitingForPair,
PasswordLoginDisabled,


/** 
 * Event Execution Policy Status
 */
Valid,
DoesNotStartFromFirst,
SequenceNotFollowed,
SameEventRepeat,
SequenceNotFinished,

Deleted,
CheckedIn,
VALID,
MISSING_CHECKOUT,
MISSING_CHECKIN;

}
