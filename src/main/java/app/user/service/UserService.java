/*
 * Wraps a remote administrator service for one device and its user: registering the device,
 * caching the user's profile, listing event logs and submitting face-image verification events.
 * Every call goes through sendRequest, which makes the per-call SoapBinding the RestTemplate's
 * only message converter and sends to serverUrl plus a relative path. Any transport failure
 * becomes a ServiceException with CONNECTION_FAILED. Server return codes and task states are
 * mapped to ResultCode values, and several outcomes are also written into AppSettings flags
 * (device found, device activated, user blocked). A cached ActiveUserView and its fetch time are
 * shared by the getters, and getEventLogs needs that view for the user id.
 */
package app.user.service;

import android.content.Context;

import app.ncheck.mobile.client.AndroidTransport;
import app.common.model.enums.RegistrationServerType;
import soap.xml.binding.SoapBinding;
import soap.xml.binding.SoapStyle;
import com.pelnenor.ncheckcloud.util.AppSettings;
import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.Device;
import com.pelnenor.ncheck_personal.dataService.bo.DeviceWithUserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.EventLog;
import com.pelnenor.ncheck_personal.dataService.bo.EventLogReturnValue;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.IdentificationTypeValuePair;
import com.pelnenor.ncheck_personal.dataService.bo.User;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceType;
import com.pelnenor.ncheck_personal.dataService.bo.common.IdentificationType;
import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.internal.EventLogViewList;
import com.pelnenor.ncheck_personal.dataService.bo.internal.IdentificationTypeValuePairList;
import com.pelnenor.ncheck_personal.dataService.bo.internal.WrapObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.bo.view.ActiveUserView;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheckcloud.util.LoggerUtil;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserService {
	/**
	 * Outcome categories carried by ServiceException; the methods below map server return codes
	 * and task states onto a subset of them.
	 */
	public enum ResultCode {
		UNKNOWN, OK, CONNECTION_FAILED, INVALID_SERVER_RESPONSE, SERVER_ERROR, INVALID_DATA, AUTHORIZATION_FAILED, PASSWORD_LOGIN_DISABLED, USER_NOT_FOUND, CUSTOMER_BLOCKED, DEVICE_DISABLED, USER_BLOCKED, DEVICE_OR_USER_DISABLED, INVALID_REGISTRATION_CODE, EXPIRED_REGISTRATION_CODE, INVALID_DEVICE_AUTHENTICATION_DATA, DEVICE_NOT_REGISTERED, AUTHENTICATION_FAILED, ATTENDANCE_BLOCKED, NO_BIOMETRIC_FOR_USER, RESTRICTED_TIME, INSUFFICIENT_EVENT_GAP, BIOMETRIC_VERIFICATION_FAILED, LOCATION_RESTRICTED, NO_SHIFTS_ASSIGNED_FOR_USER, INVALID_CLIENT_TIME, IMAGE_SIZE_EXCEEDS_LIMIT, INVALID_PARAMETERS, ALREADY_CHECKIN, ALREADY_CHECKOUT, FAILED_TO_EXTRACT, UNSUPPORTED_MODALITY
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing UserService; callers tell
	 * failures apart by getCode(), while registerDevice matches on the message text.
	 */
	public class ServiceException extends Exception {
		private ResultCode code;

		public ResultCode getCode() {
			return code;
		}

		public ServiceException(String message, ResultCode code) {
			super(message);
			this.code = code;

		}
	}

	/**
	 * Tag passed to LoggerUtil.log for the image-size lines in verifyUser.
	 */
	private static final String LOG_TAG = "a";
	/**
	 * Credentials used by createUserHeaders; the context-only constructor replaces password with
	 * the stored client key but keeps this userName.
	 */
	private String userName = "user";
	private String password = "user";
	private String deviceCode;
	/**
	 * Cached profile; it is refreshed by fetchUserView, which sets lastFetchTime (epoch millis)
	 * only on a successful fetch.
	 */
	private ActiveUserView userView = null;
	private long lastFetchTime = 0;
	/**
	 * Its converter list is rewritten on every sendRequest, so a binding stays in effect only
	 * until the next request.
	 */
	private RestTemplate client;
	String serverUrl;


	/**
	 * Reads the base URL from settings and appends a trailing slash when one is missing, e.g.
	 * "base" becomes "base/", so the relative paths used below join without a double or missing
	 * separator.
	 */
	public UserService(Context context, String deviceCode) {

		// The server URL comes from settings.
		serverUrl = (serverUrl = AppSettings.getServerUrl()).endsWith("/") ? serverUrl : serverUrl + "/";
		this.deviceCode = deviceCode;
		password = AppSettings.getClientKey();
		client = new RestTemplate(new AndroidTransport(context));
	}

	/**
	 * Same slash normalisation as the other constructor; a null serverUrl throws
	 * NullPointerException at endsWith.
	 */
	public UserService(Context context, String serverUrl, String deviceCode, String userName, String password) {
		this.serverUrl = serverUrl;
		this.serverUrl = serverUrl.endsWith("/") ? this.serverUrl : this.serverUrl + "/";
		this.deviceCode = deviceCode;
		this.userName = userName;
		this.password = password;
		client = new RestTemplate(new AndroidTransport(context));
	}

	@SneakyThrows
	private ActiveUserView fetchUserView() {
		NCheckServiceObject<ActiveUserView> response = sendRequest(new SoapBinding(ActiveUserView.class), "ncheck/IAdministratorService/users/info/params?userName={userName}&deviceCode={deviceCode}&loadRestrictedLocations={loadRestrictedLocations}", HttpMethod.GET, new HttpEntity<>(createUserHeaders()), AppSettings.getUserName(), deviceCode, true);

		String message = null;
		ResultCode resultCode = ResultCode.UNKNOWN;
		if (response != null && response.getValue() != null) {
			switch (response.getCode()) {
			case Ok:
				// The blocked flag is re-recorded on every successful fetch, so settings follow
				// the server's latest status.
				AppSettings.setUserBlocked(response.getValue().getStatus()==UserStatus.Blocked);
				// Stamping the time here is what lets the 10-second cache checks in the getters
				// skip refetching.
				lastFetchTime = System.currentTimeMillis();
				AppSettings.setDeviceActivated(true);
				AppSettings.setDeviceFound(true);
				AppSettings.setCurrentUserEventType(response.getValue().getLastEventId());
				return response.ReturnValue;
			case DeviceNotActivated:
				resultCode = ResultCode.DEVICE_DISABLED;
				AppSettings.setDeviceActivated(false);
				message = "Device not activated.";
				break;
			case DeviceNotFound:
				resultCode = ResultCode.DEVICE_NOT_REGISTERED;
				AppSettings.setDeviceFound(false);
				message = "Device is not known.";
				break;
			case UserNotFound:
				resultCode = ResultCode.USER_NOT_FOUND;
				message = "User not found.";
				break;
			case Error:
				resultCode = ResultCode.SERVER_ERROR;
				message = "Unknown Server error.";
				break;
			default:
				break;
			}
		}

		// Reached by every path except the Ok return.
		throw new ServiceException(message, resultCode);

	}


	/**
	 * The response is requested as the raw NCheckServiceObject type, and the installed binding
	 * decides how the body and its value are read. The body may be null and is returned as is. A
	 * 401 client error sets the message "Authentication error"; every other failure sets "Server
	 * connection error"; both carry CONNECTION_FAILED.
	 */
	private <T> NCheckServiceObject<T> sendRequest(SoapBinding soapBinding, String url, HttpMethod method, HttpEntity<?> requestBody, Object... arguments) throws ServiceException {
		String message = null;
		client.getMessageConverters().clear();
		client.getMessageConverters().add(soapBinding);
		try {
			HttpEntity<NCheckServiceObject> serviceObjectHttpEntity = client.exchange(serverUrl + url, method, requestBody, NCheckServiceObject.class, arguments);
			message = "Server URL: " + serverUrl;
			return serviceObjectHttpEntity.getBody();
		} catch (HttpClientErrorException ex) {
			// Compares the status code's string form, so only exactly 401 yields the
			// authentication message that registerDevice checks for.
			if ("401".equals(ex.getStatusCode().toString())) {//UNAUTH
				message = "Authentication error";
			} else {
				message = "Server connection error";
			}
		} catch (Exception ex) {
			message = "Server connection error";
		}
		throw new ServiceException(message, ResultCode.CONNECTION_FAILED);
	}

	/**
	 * Basic authentication with a fixed literal pair, independent of the userName and password
	 * fields; used for the version probe and for registration when the version is supported.
	 */
	private HttpHeaders createDefaultHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setAuthorization(new HttpBasicAuthentication("user", "user"));
		return headers;
	}

	/**
	 * Basic authentication from the instance fields, which the constructors set.
	 */
	private HttpHeaders createUserHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setAuthorization(new HttpBasicAuthentication(userName, password));
		return headers;
	}

	// IAdministratorService

	/**
	 * Retrieve restricted locations for the user.
	 *
	 * @return List of GeoLocation which represents restricted locations for the user.
	 */
	public List<GeoLocation> getRestrictedLocations() throws ServiceException {
		// Refetches when nothing is cached or the last fetch is over 10,000 ms old, e.g. a fetch
		// 5,000 ms ago is reused, one 12,000 ms ago is replaced. fetchUserView throws instead of
		// returning null, so userView is non-null after this.
		if (userView == null || lastFetchTime < System.currentTimeMillis() - 10000) {
			userView = fetchUserView();
		}
		List<GeoLocation> ret = new ArrayList<>();
		// A null location list from the view becomes an empty list, so callers can iterate without
		// a null check.
		return (userView.getAllRestrictedLocations() != null) ? userView.getAllRestrictedLocations() : ret;
	}

	public byte[] getPhoto() throws ServiceException {
		// Same 10-second cache rule as getRestrictedLocations; the photo bytes come straight from
		// the cached view.
		if (userView == null || lastFetchTime < System.currentTimeMillis() - 10000) {
			userView = fetchUserView();
		}
		return userView.getPhoto();
	}

	/**
	 * Checks whether the user is blocked and stores the result in the settings.
	 *
	 * @return boolean which represents isUserBlocked
	 */
	public boolean isBlocked() throws ServiceException {
		// Unlike the other getters, this refreshes only when nothing is cached, so a cached view
		// of any age is used; the result is also written to settings.
		if (userView == null) {
			userView = fetchUserView();
		}
		boolean ret = userView.getStatus() == UserStatus.Blocked;
		AppSettings.setUserBlocked(ret);
		return ret;
	}

	/***
	 * Registers this device for the user.
	 *
	 * @param userId        Unused.
	 * @param loginName     User login name.
	 * @param password      User password.
	 * @param userCredential Unused.
	 * @param deviceDescription Device description
	 *
	 * @throws ServiceException Throws Exception with error details
	 */
	public void registerDevice(String userId, String loginName, String password, String userCredential, String deviceDescription) throws ServiceException {

		boolean useTempLogin = false;
		try {
			NCheckServiceObject<Boolean> serviceObject = sendRequest(new SoapBinding(Boolean.class), "ncheck/IAdministratorService/version/isVersionSupported?version={version}", HttpMethod.GET, new HttpEntity<>(createDefaultHeaders()), "4.4.0.0");
			// The null check comes before unboxing the Boolean value, so a missing value counts as
			// unsupported instead of throwing.
			if (serviceObject.getCode() == ReturnCode.Ok && serviceObject.getValue() != null && serviceObject.getValue()) {
				// version is supported: register with the default login
				useTempLogin = false;
			} else {
				useTempLogin = true;
			}
		} catch (ServiceException ex) {
			// Matches the exact message sendRequest sets for a 401.
			if (ex.getMessage().equals("Authentication error")) {
				useTempLogin = true;
			} else {
				throw ex;
			}
		}

		Date curDate = new Date(System.currentTimeMillis());
		// The device entity gets fixed id and customer values, Active status, Client type, and the
		// current time as both created and modified date.
		Device entity = new Device();
		entity.setDeviceId(-1L);
		entity.setDeviceCode(deviceCode);
		entity.setCreatedDate(curDate);
		entity.setModifiedDate(curDate);
		entity.setCustomerId(1L);
		entity.setStatus(DeviceStatus.Active);
		entity.setDeviceType(DeviceType.Client);
		entity.setDescription(deviceDescription);

		// Names and values are paired by position for the wrapped "PutDeviceByUser" call, so both
		// lists must keep the same order and length. The password here is the method parameter,
		// which shadows the field.
		List<String> parameterNames = new ArrayList<>(Arrays.asList("deviceId", "entity", "loginName", "password"));
		List<Object> parameterValues = new ArrayList<>(Arrays.asList("-1", entity, loginName, password));


		WrapObject wrapObject = new WrapObject();
		wrapObject.setList(parameterValues);
		String url = "ncheck/IAdministratorService/userdevices/{deviceId}";
		// The header choice follows the version probe above.
		HttpEntity<?> requestEntity = new HttpEntity<>(wrapObject, useTempLogin ? createUserHeaders() : createDefaultHeaders());
		SoapBinding binding = new SoapBinding(DeviceWithUserStatus.class, SoapStyle.WRAPPED, SoapStyle.WRAPPED, "PutDeviceByUser", parameterNames, null);
		// The entity's device id fills the {deviceId} placeholder in the path.
		NCheckServiceObject<DeviceWithUserStatus> result = sendRequest(binding, url, HttpMethod.PUT, requestEntity, entity.getDeviceId());

		ResultCode resultCode = ResultCode.UNKNOWN;
		String message = null;
		if (result != null && result.getValue() != null) {
			// Only Success persists the new server URL, login name, flags and client key, then
			// returns; each other listed state maps to its ResultCode.
			switch (result.getValue().getTaskState()) {
			case Success:
				AppSettings.setConnectedServer(RegistrationServerType.StandardServer);
				AppSettings.setServerUrl(serverUrl);
				AppSettings.setUserName(loginName);
				AppSettings.setDeviceActivated(true);
				AppSettings.setDeviceFound(true);
				AppSettings.setUserBlocked(false);
				AppSettings.setClientKey(useTempLogin ? result.getValue().getDeviceCode() : "user");

				return;
			case UserBlocked:
				resultCode = ResultCode.USER_BLOCKED;
				message = "User is blocked.";
				break;
			case UserNotFound:
				resultCode = ResultCode.USER_NOT_FOUND;
				message = "User not found.";
				break;
			case VerificationFailed:
				resultCode = ResultCode.AUTHORIZATION_FAILED;
				message = "Authentication is failed.";
				break;
			case PasswordLoginDisabled:
				resultCode = ResultCode.PASSWORD_LOGIN_DISABLED;
				message = "Password login disabled";
				break;
			case Error:
				resultCode = ResultCode.INVALID_DATA;
				message = "Invalid Data.";
				break;
			default:
				break;
			}
		}

		// A null result, a null value or an unlisted task state throws UNKNOWN with a null
		// message.
		throw new ServiceException(message, resultCode);
	}

	// Attendance

	@SneakyThrows
	public List<EventLogReturnValue> getEventLogs(boolean showOnlyErrors, boolean showDeleted, Date date, int startingFrom, int limitTo) throws ServiceException {
		// Refreshes the cached view under the same 10-second rule because the query needs the user
		// id. The positional arguments fill the URI template variables in order: customerId,
		// taskId, userId, userGroupId, the two flags, from, to, startIndex and count.
		if (userView == null || lastFetchTime < System.currentTimeMillis() - 10000) { // 10 sec
			userView = fetchUserView();
		}

		// The same formatted date is passed as both from and to.
		NCheckServiceObject<EventLogViewList> serviceObject = sendRequest(new SoapBinding(EventLogViewList.class), "ncheck/IAdministratorService/raweventLogviews/rangefortask?customerId={customerId}&taskId={taskId}&userId={userId}&userGroupId={userGroupId}&showOnlyErrors={showOnlyErrors}&showDeleted={showDeleted}&from={from}&to={to}&startIndex={startIndex}&count={count}", HttpMethod.GET, new HttpEntity<>(createUserHeaders()), "1", "-1", userView.getUserId(), "-1", showOnlyErrors, showDeleted, DateUtils.formatDateTime(date), DateUtils.formatDateTime(date), startingFrom, limitTo);

		List<EventLogReturnValue> ev = null;
		ReturnCode serviceStatus;
		// An Ok response with a value returns a list of EventLogReturnValue, which is empty when
		// the server list is null. Any other outcome falls through to the throw below.
		if (serviceObject != null) {
			serviceStatus = serviceObject.getCode();
			if (serviceStatus == ReturnCode.Ok && serviceObject.getValue() != null) {
				ev = new ArrayList<>();
				if (serviceObject.getValue().getList() != null) {
					for (EventLogView logView : serviceObject.getValue().getList()) {
						ev.add(new EventLogReturnValue(logView));
					}
				}
				return ev;
			}
		} else {
			// A null response is treated as UNKNOWN_ERROR, which reaches the default case and
			// throws UNKNOWN.
			serviceStatus = ReturnCode.UNKNOWN_ERROR;
		}
		String message = null;
		ResultCode resultCode = ResultCode.UNKNOWN;
		// Only Error has its own code (INVALID_DATA). Every other status, including Ok with a null
		// value, throws UNKNOWN with a null message.
		switch (serviceStatus) {
		case Error:
			resultCode = ResultCode.INVALID_DATA;
			message = "Invalid data.";
			break;
		default:
			break;
		}

		throw new ServiceException(message, resultCode);
	}

	/**
	 * Both photo arrays must be non-null because their lengths are logged first. Sizes are shown
	 * in whole KB through integer division, e.g. 1,500 bytes logs as 1 KB.
	 */
	public TaskEnrollEventData verifyUser(byte[] idPhoto, byte[] faPhoto, double longitude, double latitude, String locality, String eventComment, double altitude) throws ServiceException {
		// These eleven names pair by position with the eleven values built below for the wrapped
		// "VerifyUser" call.
		List<String> argsNames = new ArrayList<>(Arrays.asList("customerId", "deviceId", "deviceCode", "userId", "timeStamp", "knownUserData", "idData", "locLat", "locLon", "address", "locAlt"));
		LoggerUtil.log(LOG_TAG, "Identification Image size: " + idPhoto.length / 1024 + " KB");
		LoggerUtil.log(LOG_TAG, "User event Image size: " + faPhoto.length / 1024 + " KB");

		User user = new User();
		// The login name comes from AppSettings, not from the userName field.
		user.setLoginName(AppSettings.getUserName());

		IdentificationTypeValuePair identificationTypeValuePair = new IdentificationTypeValuePair();
		identificationTypeValuePair.setImageValue(faPhoto);
		identificationTypeValuePair.setIdentificationValue(idPhoto);
		identificationTypeValuePair.setIdType(IdentificationType.FaceFromImage);
		identificationTypeValuePair.setPeripheralId(-1L);

		IdentificationTypeValuePairList identificationTypeValuePairList = new IdentificationTypeValuePairList();
		identificationTypeValuePairList.setList(new ArrayList<>(Arrays.asList(identificationTypeValuePair)));
		// Coordinates use "%9.6f" in Locale.US so the decimal separator is always '.', then are
		// trimmed of width padding, e.g. 5.5 becomes "5.500000". A null locality is sent as an
		// empty string.
		List<Object> argValues = new ArrayList<>(Arrays.asList("1", "-1", deviceCode, "-1", DateUtils.formatDateTime(new Date(System.currentTimeMillis())), user, identificationTypeValuePairList, String.format(Locale.US, "%9.6f", latitude).trim(), String.format(Locale.US, "%9.6f", longitude).trim(), locality != null ? locality : "", String.format(Locale.US, "%9.6f", altitude).trim()));
		WrapObject wrapObject = new WrapObject();
		wrapObject.setList(argValues);

		HttpEntity<?> requestEntity = new HttpEntity<>(wrapObject, createUserHeaders());
		SoapBinding binding = new SoapBinding(TaskEnrollEventData.class, SoapStyle.WRAPPED, SoapStyle.WRAPPED, "VerifyUser", argsNames, null);
		NCheckServiceObject<TaskEnrollEventData> result = sendRequest(binding, "ncheck/IAdministratorService/VerifyUser", HttpMethod.PUT, requestEntity);

		String msg = null;
		// resultCode starts as UNKNOWN, so a null response or a status that reaches no case below
		// throws a ServiceException carrying UNKNOWN and a null message.
		ResultCode resultCode = ResultCode.UNKNOWN;
		// The success path needs a non-null response, an Ok code and a value; anything else goes
		// to the code mapping below.
		if (result != null && result.Code == ReturnCode.Ok && result.ReturnValue != null) {
			TaskEnrollEventData resultValue = result.ReturnValue;
			if (resultValue.getStatus() == TaskEnrollmentStatusCode.EnrolledForEvent) {
				// When a comment is given, the new event log is fetched by its inserted id, its
				// description is prefixed with the comment, and it is sent back through
				// UpdateEventLog. A ServiceException in this step is caught, so the verification
				// result is still returned.
				if (eventComment != null) {
					try {
						NCheckServiceObject<EventLog> resultEventLog = sendRequest(new SoapBinding(EventLog.class), "ncheck/IAdministratorService/eventLogs/{eventLogId}", HttpMethod.GET, new HttpEntity<>(createUserHeaders()), resultValue.getInsertedId());
						if (resultEventLog != null && resultEventLog.getCode() == ReturnCode.Ok && resultEventLog.getValue() != null) {
							EventLog eventLog = resultEventLog.getValue();
							// E.g. comment "late" with description "X" gives "late : X".
							eventLog.setDescription(eventComment.concat(" : " + eventLog.getDescription()));
							List<String> resultEventLogParameterNames = new ArrayList<>(Arrays.asList("log"));
							List<Object> resultEventLogParameterValues = Arrays.asList(eventLog);

							// The wrapper is reused with a fresh one-element list for the update
							// call.
							wrapObject.setList(new ArrayList<>(resultEventLogParameterValues));

							HttpEntity<?> resultEventLogRequestEntity = new HttpEntity<>(wrapObject, createUserHeaders());

							SoapBinding resultEventLogBinding = new SoapBinding(TaskEnrollEventData.class, SoapStyle.WRAPPED, SoapStyle.WRAPPED, "UpdateEventLog", resultEventLogParameterNames, null);

							NCheckServiceObject<TaskEnrollEventData> resultEventLogResult = sendRequest(resultEventLogBinding, "ncheck/IAdministratorService/eventLogs/update", HttpMethod.PUT, resultEventLogRequestEntity);
							if (resultEventLogResult != null && resultEventLogResult.getCode() == ReturnCode.Ok) {
								TaskEnrollEventData taskEnrollEventData = resultEventLogResult.getValue();
							}
						}
					} catch (ServiceException ex) {

					}
				}


				AppSettings.setDeviceFound(true);
				AppSettings.setDeviceActivated(true);
				AppSettings.setUserBlocked(false);
				// Reads the first event's id, so a successful response must carry at least one
				// event.
				AppSettings.setCurrentUserEventType(resultValue.getEvents().get(0).getEventId());
				return resultValue;
			} else {
				// Maps each non-enrolled status to a ResultCode, and some cases also update the
				// matching settings flag; any status not listed gives UNKNOWN with its own
				// message.
				switch (resultValue.getStatus()) {
				case UserNotFound:
				case VerificationFailed:
					resultCode = ResultCode.BIOMETRIC_VERIFICATION_FAILED;
					msg = "Biometric is failed";
					break;
				case PasswordLoginDisabled:
					resultCode = ResultCode.AUTHENTICATION_FAILED;
					msg = "Verification is failed";
					break;
				case UserBlocked:
				case UserBlockedFromDevice:
					AppSettings.setUserBlocked(true);
					resultCode = ResultCode.USER_BLOCKED;
					msg = "USer is blocked";
					break;
				case DeviceNotFound:
					AppSettings.setDeviceFound(false);
					resultCode = ResultCode.DEVICE_NOT_REGISTERED;
					msg = "Device is not known";
					break;
				case DeviceNotActivated:
					AppSettings.setDeviceActivated(false);
					resultCode = ResultCode.DEVICE_DISABLED;
					msg = "Device is disabled";
					break;
				case RestrictedTimestamp:
					resultCode = ResultCode.RESTRICTED_TIME;
					msg = "Current time is restricted.";
					break;
				case TasksNotFound:
					resultCode = ResultCode.NO_SHIFTS_ASSIGNED_FOR_USER;
					msg = "User has no shifts assigned today.";
					break;
				case LocationRestricted:
					resultCode = ResultCode.LOCATION_RESTRICTED;
					msg = "Event location is restricted";
					break;
				case UserAlreadyCheckedIn:
				case UserAlreadyCheckedOut:
					// Both already-checked-in and already-checked-out map to the event-gap code.
					resultCode = ResultCode.INSUFFICIENT_EVENT_GAP;
					msg = "Ignoring too close event.";
					break;
				default:
					resultCode = ResultCode.UNKNOWN;
					msg = "Evenlog update failed.";
					break;
				}
			}
		} else if (result != null) switch (result.getCode()) {
		// Reached for a non-null result whose code is not Ok or whose value is null; an Ok code
		// with a null value hits the default case.
		case Error:
			resultCode = ResultCode.SERVER_ERROR;
			msg = "Unknown Server error.";
			break;
		case DeviceNotActivated:
			resultCode = ResultCode.DEVICE_DISABLED;
			AppSettings.setDeviceActivated(false);
			msg = "Device not activated.";
			break;
		case DeviceNotFound:
			resultCode = ResultCode.DEVICE_NOT_REGISTERED;
			AppSettings.setDeviceFound(false);
			msg = "Device is not known.";
			break;
		case UserNotFound:
			resultCode = ResultCode.USER_NOT_FOUND;
			msg = "User not found.";
			break;
		default:
			break;
		}

		// A null result keeps the initial UNKNOWN code and null message.
		throw new ServiceException(msg, resultCode);
	}

}
