/*
 * Static client for the remote check-in server. initialize reads the connection parameters and the
 * stored public key, builds one Retrofit proxy and sets up TokenStore, and keeps all of this in
 * static fields that every other method reads. Each request method first returns
 * DEVICE_NOT_REGISTERED if initialize has not yet built a proxy. It then fetches a token from
 * TokenStore, runs the call synchronously with execute(), and passes the Retrofit response to
 * handleNetworkResponse. Failures come back as NCheckResponse values carrying a status rather than
 * as exceptions, except in updateDevice, which rethrows SSL handshake failures.
 */
package com.pelnenor.ncheckcloud.logic.communication;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.pelnenor.ncheckcloud.logic.communication.bo.AuthenticationError;
import com.pelnenor.ncheckcloud.logic.communication.bo.Device;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventIdData;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdDataSubType;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdentifiedPersonView;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.PageData;
import com.pelnenor.ncheckcloud.logic.communication.bo.Peripheral;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.RegisterEventData;
import com.pelnenor.ncheckcloud.logic.communication.bo.UnIdentifiedEventLog;
import com.pelnenor.ncheckcloud.logic.communication.bo.UnIdentifiedIdData;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourGroupType;
import com.pelnenor.ncheckcloud.logic.communication.bo.view.report.ReportView;
import com.pelnenor.ncheckcloud.logic.communication.util.ConnectionParameters;
import com.pelnenor.ncheckcloud.logic.communication.util.DeviceControllerUtil;
import com.pelnenor.ncheckcloud.logic.communication.util.DeviceNotRegisteredException;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.SSLUtil;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

/**
 * Has only static members, so its state is shared across the whole process and is replaced
 * wholesale by each successful initialize call.
 */
public abstract class DataService {

    private static final String LOG_TAG = DataService.class.getSimpleName();

    static final String TOKEN_SERVER_URL = "%s" + "/oauth/token";
    private static String host;
    private static String username;
    private static String password;
    /**
     * Reset to null on every successful initialize, so a token tied to an earlier configuration is
     * not carried over.
     */
    private static String clientToken;
    /**
     * Stays null until initialize runs with non-null parameters and a non-empty URL; every request
     * method tests it before doing any work.
     */
    private static DeviceControllerInterface deviceControllerInterface;

    /**
     * Null parameters change nothing. Without a stored public key, trustedSites stays null and is
     * passed on as null to TokenStore and to the HTTP client.
     */
    public static void initialize(Context context, ConnectionParameters connectionParameters) {
        Pair<SSLSocketFactory, X509TrustManager> trustedSites = null;
        if (connectionParameters != null) {
            String url = connectionParameters.getURL();
            PublicKey publicKey = AppSettings.getPublicKey(context);
            if (publicKey != null) {
                trustedSites = SSLUtil.getSslForTrustedSites(publicKey);
            }

            // An empty URL returns here, before any static field is written, so the host,
            // credentials, token store and proxy from an earlier call are kept.
            if (url.length() == 0) {
                return;
            }

            host = "https://" + url;
            username = connectionParameters.getDeviceUsername();
            password = connectionParameters.getDevicePassword();

            // TokenStore gets the same base address, credentials and trust pair as the API client,
            // so tokens are fetched from the same server under the same key.
            TokenStore.initialize("https://" + connectionParameters.getURL(),
                    connectionParameters.getDeviceUsername(),
                    connectionParameters.getDevicePassword(),
                    trustedSites);

            // The same trust pair is used for the API client, keeping both connections under one
            // key check.
            OkHttpClient okHttpClient = DeviceControllerUtil.client(trustedSites);

            // create an object mapper with our date format and register it with retrofit
            final ObjectMapper objectMapper = new ObjectMapper();
            // Dates inside request and response bodies use this pattern, in the device's default
            // time zone; Locale.US keeps the digits and format fixed whatever the device language
            // is.
            objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
            // Fields the server sends that the bo classes lack are skipped, so added server fields
            // do not fail parsing.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // An enum constant the app does not know is read as null instead of failing the whole
            // response.
            objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);

            retrofit2.Retrofit.Builder retrofitBuilder = new retrofit2.Retrofit.Builder();
            retrofitBuilder.baseUrl(host);
            retrofitBuilder.addConverterFactory(JacksonConverterFactory.create(objectMapper));
            retrofitBuilder.client(okHttpClient);
            final retrofit2.Retrofit retrofit = retrofitBuilder.build();
            // The field is written only after the builder has succeeded, so a failure earlier in
            // this method leaves the previous proxy in place.
            deviceControllerInterface = retrofit.create(DeviceControllerInterface.class);

            clientToken = null;
        }
    }

    /**
     * Works without initialize and without a token: the caller's key builds the trust pair, the
     * scheme is added, and DeviceControllerUtil makes the enrollment-token request.
     */
    public static NCheckResponse<DeviceView> registerByTokenView(String url, Device deviceRequest, String enrollmentToken, PublicKey publicKey) {
        Pair<SSLSocketFactory, X509TrustManager> trustedSites = null;
        if (publicKey != null) {
            trustedSites = SSLUtil.getSslForTrustedSites(publicKey);
        }
        return DeviceControllerUtil.registerByTokenView("https://" + url, deviceRequest, enrollmentToken, trustedSites);
    }

    /**
     * Sends the image as a multipart part named "imagefile", together with the event fields, the
     * fixed FACE subtype and the date formatted by DateUtil.YMDHMSS_FORMAT.
     */
    public static NCheckResponse<EventReport> recordEventlog(String peripheralCode, Date date, double latitude, double longitude, String address, long personId, byte[] image, EventType eventType, String externalId) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        MultipartBody.Part body = MultipartBody.Part.createFormData("imagefile", "test.jpg", RequestBody.create(MediaType.parse("image/*"), image));
        try {
            // The offset is taken at the current instant, not at the event date. For UTC+2 it is
            // 7200000 ms / 1000 = 7200 seconds, including any daylight saving in force now.
            int localTimeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000; // divide by 1000 to get the time as seconds.
            return handleNetworkResponse(deviceControllerInterface.recordEventlog(TokenStore.getToken(),
                    peripheralCode,
                    personId,
                    DateUtil.YMDHMSS_FORMAT.format(date),
                    localTimeZone,
                    latitude,
                    longitude,
                    address,
                    externalId,
                    IdDataSubType.FACE,
                    eventType,
                    body).execute());
        } catch (DeviceNotRegisteredException e) {
            // DeviceNotRegisteredException is caught first, so it maps to DEVICE_NOT_REGISTERED
            // before the broader handlers below can turn it into ERROR.
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on record event log", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        } catch (Exception e) {
            LoggerUtil.log(LOG_TAG, "Exception on record event log", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Unlike recordEventlog, there is no person and no multipart upload: the raw image goes inside
     * a single UnIdentifiedIdData entry in the request body, marked as a FACE sample.
     */
    public static NCheckResponse<Void> recordUnidentifiedEventlog(String peripheralCode, Date date, double latitude, double longitude, String address, byte[] image, EventType eventType, String externalId) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        UnIdentifiedIdData unIdentifiedIdData = new UnIdentifiedIdData();
        unIdentifiedIdData.setIdDataSubType(IdDataSubType.FACE);
        Peripheral peripheral = new Peripheral();
        // Only the peripheral code is set on the Peripheral, which identifies the capturing device
        // in the payload.
        peripheral.setPeripheralCode(peripheralCode);
        unIdentifiedIdData.setPeripheral(peripheral);
        unIdentifiedIdData.setRawData(image);
        try {
            // Same offset calculation as in recordEventlog: the current default-zone offset in
            // seconds.
            int localTimeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000; // divide by 1000 to get the time as seconds.
            return handleNetworkResponse(deviceControllerInterface.recordUnidentifiedEventlog(TokenStore.getToken(),
                    DateUtil.YMDHMSS_FORMAT.format(date),
                    localTimeZone,
                    latitude,
                    longitude,
                    address,
                    externalId,
                    eventType,
                    UnIdentifiedEventLog.ErrorEventType.UNIDENTIFIED,
                    Collections.singletonList(unIdentifiedIdData)).execute());
        } catch (DeviceNotRegisteredException e) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on record event log", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        } catch (Exception e) {
            LoggerUtil.log(LOG_TAG, "Exception on record event log", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Times the round trip in milliseconds and logs it. Network failures are split out, so callers
     * can tell an unreachable server from other errors.
     */
    public static NCheckResponse<EventReport> registerEvent(RegisterEventData event) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        // Every path below assigns this, so the null start value never reaches the caller.
        NCheckResponse<EventReport> registerEventView = null;

        try {
            long start = System.currentTimeMillis();
            registerEventView = handleNetworkResponse(deviceControllerInterface.registerEvent(TokenStore.getToken(), event).execute());
            long end = System.currentTimeMillis();
            LoggerUtil.log(LOG_TAG, "Time takes to registerevent: " + (end - start));
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on register event", e);
            registerEventView = new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (ConnectException | SocketTimeoutException e) {
            LoggerUtil.log(LOG_TAG, "Exception on register event", e);
            registerEventView = new NCheckResponse<>(null, NCheckResponseStatus.SOCKET_TIMEOUT, "");
        } catch (Exception e) {
            LoggerUtil.log(LOG_TAG, "Exception on register event", e);
            registerEventView = new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }

        return registerEventView;
    }

    /**
     * Uses the same status mapping as registerEvent. On success the Long comes from the server's
     * reply.
     */
    public static NCheckResponse<Long> cancelLastEvent() {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        NCheckResponse<Long> result;
        try {
            result = handleNetworkResponse(deviceControllerInterface.cancelLastEvent(TokenStore.getToken()).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on register event", e);
            result = new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (ConnectException | SocketTimeoutException e) {
            LoggerUtil.log(LOG_TAG, "Exception on register event", e);
            result = new NCheckResponse<>(null, NCheckResponseStatus.SOCKET_TIMEOUT, "");
        } catch (Exception e) {
            LoggerUtil.log(LOG_TAG, "Exception on register event", e);
            result = new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }

        return result;
    }

    /**
     * Turns a Retrofit response into the app's result. A missing response, or one with no parsed
     * body (which Retrofit gives for non-2xx replies), becomes ERROR after the HTTP code is
     * logged. Otherwise the server's own NCheckResponse is returned unchanged, whatever status the
     * server put in it.
     */
    public static <T> NCheckResponse<T> handleNetworkResponse(Response<NCheckResponse<T>> response) {
        if (response == null) {
            LoggerUtil.log(LOG_TAG, "Empty response body");
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        } else if (response.body() == null) {
            LoggerUtil.log(LOG_TAG, "Empty response body" + "   Status: " + response.code());
            // The error body is logged only when present, so a reply with neither body nor error
            // body logs just the status code.
            if (response.errorBody() != null) {
                LoggerUtil.log(LOG_TAG, "Error: " + response.errorBody().toString());
            }
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        } else {
            return response.body();
        }
    }

    @SneakyThrows
    public static NCheckResponse<DeviceView> updateDevice(Device deviceRequest) throws SSLHandshakeException {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }

        NCheckResponse<DeviceView> updateDevice = new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");

        try {
            Response<NCheckResponse<DeviceView>> response = deviceControllerInterface.updateDevice(TokenStore.getToken(),
                    deviceRequest).execute();
            // Checks isSuccessful itself instead of using handleNetworkResponse, so the body of
            // any 2xx reply is returned as is.
            if (response.isSuccessful()) {
                updateDevice = response.body();
            }
        } catch (SSLHandshakeException e) {
            throw e;
        } catch (DeviceNotRegisteredException e) {
            updateDevice = new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (Exception e) {
            LoggerUtil.log(LOG_TAG, "Exception on update device: ", e);
        }
        return updateDevice;
    }

    /**
     * The single catch-all means that here a DeviceNotRegisteredException also becomes ERROR, not
     * DEVICE_NOT_REGISTERED.
     */
    public static NCheckResponse<Device> getDevice() {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }

        try {
            return handleNetworkResponse(deviceControllerInterface.getDevice(TokenStore.getToken()).execute());
        } catch (Exception e) {
            LoggerUtil.log(LOG_TAG, "Exception on getDevice", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Requests the thumbnail by the person's system id. Only DeviceNotRegisteredException and
     * IOException are mapped; other exceptions, such as one from a null user, reach the caller.
     */
    public static NCheckResponse<String> getUserThumbnail(Person user) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }

        try {
            return handleNetworkResponse(deviceControllerInterface.getUserThumbnail(TokenStore.getToken(), user.getSystemId()).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on get user thumbnail data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on get user thumbnail data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Queries one page of a person's events by person id. Start and end are sent through
     * DateUtil.YMD_FORMAT, so only their date part reaches the server.
     */
    public static NCheckResponse<PageData<Eventlog>> findDevicePersonEvents(Person user, Date start, Date end, int page, int size) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }

        try {
            return handleNetworkResponse(deviceControllerInterface.findEventsUser(TokenStore.getToken(),
                    user.getPersonId(), DateUtil.YMD_FORMAT.format(start), DateUtil.YMD_FORMAT.format(end), page, size).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on find device person events", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on find device person events", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * The caller picks the biometric subtype. The image goes as the "imagefile" multipart part,
     * built inside the try here.
     */
    public static NCheckResponse<AuthenticationError> enrollBiometric(IdDataSubType type, byte[] image) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        try {
            MultipartBody.Part body = MultipartBody.Part.createFormData("imagefile", "test.jpg", RequestBody.create(MediaType.parse("image/*"), image));
            return handleNetworkResponse(deviceControllerInterface.enrollbiometric(TokenStore.getToken(), type, body).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on enroll biometric", e);
            e.printStackTrace();
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on enroll biometric", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Enrolls from a stored unidentified record, referenced only by its id, so no image is
     * uploaded.
     */
    public static NCheckResponse<AuthenticationError> enrollBiometricFromUnidentified(long id) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        try {
            return handleNetworkResponse(deviceControllerInterface.enrollbiometricFromUnidentified(TokenStore.getToken(), id).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on enroll biometric", e);
            e.printStackTrace();
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on enroll biometric", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Asks for the device group's users, passing -1 for both paging arguments. I/O failures print
     * a stack trace instead of going through LoggerUtil.
     */
    public static NCheckResponse<PageData<Person>> getDeviceGroupUsers() {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        try {
            return handleNetworkResponse(deviceControllerInterface.getGroupUsers(TokenStore.getToken(), -1, -1).execute());
        } catch (DeviceNotRegisteredException e) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            e.printStackTrace();
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Uploads one image as the "imagefile" part and returns the list of persons the server matched
     * within the device's group.
     */
    public static NCheckResponse<List<IdentifiedPersonView>> identifyUsersFromGroup(byte[] image) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        MultipartBody.Part body = MultipartBody.Part.createFormData("imagefile", "test.jpg", RequestBody.create(MediaType.parse("image/*"), image));
        try {
            return handleNetworkResponse(deviceControllerInterface.identifyUsersInGroup(TokenStore.getToken(), body).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on identify user from group", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on identify user from group", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Attaches the given id data to the unidentified record with this id. A Void result carries
     * only the server's status.
     */
    public static NCheckResponse<Void> setUnIdentifiedIdData(long id, UnIdentifiedIdData data) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        try {
            return handleNetworkResponse(deviceControllerInterface.setUnIdentifiedIdData(TokenStore.getToken(), id, data).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Failed to upload unidentified data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Failed to upload unidentified data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * Attaches extra id data to an existing event, addressed by eventId, through the same token
     * and status mapping as the other calls.
     */
    public static NCheckResponse<Void> setEventlogIdData(long eventId, EventIdData data) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        try {
            return handleNetworkResponse(deviceControllerInterface.setEventlogIdData(TokenStore.getToken(), eventId, data).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on set event log data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on set event log data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }

    /**
     * The start and end dates are passed through as strings already formatted by the caller. The
     * report type, paging and dwdId are forwarded unchanged.
     */
    public static NCheckResponse<PageData<ReportView>> getWorkedHourReport(String startDate, String endDate, WorkHourGroupType reportType, int page, int pageSize, int dwdId) {
        if (deviceControllerInterface == null) {
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        }
        try {
            return handleNetworkResponse(deviceControllerInterface.getWorkedHourReport(TokenStore.getToken(), startDate, endDate, reportType, page, pageSize, dwdId).execute());
        } catch (DeviceNotRegisteredException e) {
            LoggerUtil.log(LOG_TAG, "Exception on get user thumbnail data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.DEVICE_NOT_REGISTERED, "");
        } catch (IOException e) {
            LoggerUtil.log(LOG_TAG, "Exception on get user thumbnail data", e);
            return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
        }
    }
}
