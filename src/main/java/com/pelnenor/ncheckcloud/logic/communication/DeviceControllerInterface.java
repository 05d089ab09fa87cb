/*
 * Retrofit declaration of the device API: each method builds a Call that sends nothing until it is
 * executed or enqueued. Paths have no leading slash, so they resolve below the base URL's path.
 * Results come wrapped in NCheckResponse, and lists come as PageData pages chosen by page and
 * size. Images go as multipart parts; other input goes as query parameters or a serialized body.
 */
package com.pelnenor.ncheckcloud.logic.communication;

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
import com.pelnenor.ncheckcloud.logic.communication.bo.PageData;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.RegisterEventData;
import com.pelnenor.ncheckcloud.logic.communication.bo.UnIdentifiedEventLog;
import com.pelnenor.ncheckcloud.logic.communication.bo.UnIdentifiedIdData;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourGroupType;
import com.pelnenor.ncheckcloud.logic.communication.bo.view.report.ReportView;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The device's REST calls. The first argument of each is the Authorization header that
 * TokenStore.getToken gives; every answer is an NCheckResponse envelope.
 */
public interface DeviceControllerInterface {

    /**
     * The event is sent as the request body through whatever converter the Retrofit instance has.
     */
    @POST("api/device/registerEvent")
    Call<NCheckResponse<EventReport>> registerEvent(@Header("Authorization") String token, @Body RegisterEventData event);

    /**
     * No body or parameters; only the header goes with the request.
     */
    @POST("api/device/cancelLastEvent")
    Call<NCheckResponse<Long>> cancelLastEvent(@Header("Authorization") String token);

    @POST("api/device/updateDevice")
    Call<NCheckResponse<DeviceView>> updateDevice(@Header("Authorization") String token, @Body Device device);

    @GET("api/device/getDevice")
    Call<NCheckResponse<Device>> getDevice(@Header("Authorization") String token);

    /**
     * Retrofit URL-encodes systemId into the path and rejects a null value.
     */
    @GET("api/device/userThumbnail/{systemId}")
    Call<NCheckResponse<String>> getUserThumbnail(@Header("Authorization") String token, @Path("systemId") String systemId);

    /**
     * personId is boxed, so null compiles but Retrofit refuses a null path value; start or end
     * left null are dropped from the query, while page and size, being primitives, are always
     * sent.
     */
    @GET("api/device/events/{personId}")
    Call<NCheckResponse<PageData<Eventlog>>> findEventsUser(@Header("Authorization") String token, @Path("personId") Long personId,
                                                            @Query("start") String start, @Query("end") String end,
                                                            @Query("page") int page, @Query("size") int size);

    /**
     * A part without a name has to be a MultipartBody.Part that carries its own form name and file
     * name; the subtype travels as a query parameter, written with the enum's toString.
     */
    @Multipart
    @POST("api/device/enrollBiometric")
    Call<NCheckResponse<AuthenticationError>> enrollbiometric(@Header("Authorization") String token, @Query("idDataSubType") IdDataSubType type,
                                                              @Part MultipartBody.Part imagefile);

    /**
     * Takes only an id in the path; no image is uploaded by this call.
     */
    @POST("api/device/enrollBiometricFromUnidentified/{id}")
    Call<NCheckResponse<AuthenticationError>> enrollbiometricFromUnidentified(@Header("Authorization") String token, @Path("id") long id);

    @GET("api/device/groupUsers")
    Call<NCheckResponse<PageData<Person>>> getGroupUsers(@Header("Authorization") String token, @Query("page") int page, @Query("size") int size);

    /**
     * One image part; the answer is a plain list, not a PageData page.
     */
    @Multipart
    @POST("api/device/identifyUsersInGroup")
    Call<NCheckResponse<List<IdentifiedPersonView>>> identifyUsersInGroup(@Header("Authorization") String token, @Part MultipartBody.Part imagefile);

    /**
     * personId, timeZone, latitude and longitude are primitives and so are always sent; the String
     * and enum parameters are left out of the URL when null. Everything except the image travels
     * in the query string.
     */
    @Multipart
    @POST("api/device/recordEventlog")
    Call<NCheckResponse<EventReport>> recordEventlog(@Header("Authorization") String token, @Query("peripheralCode") String peripheralCode,
                                                     @Query("personId") long personId, @Query("eventTime") String eventTime,
                                                     @Query("timeZone") int timeZone, @Query("latitude") double latitude,
                                                     @Query("longitude") double longitude, @Query("address") String address,
                                                     @Query("externalId") String externalId, @Query("idDataSubType") IdDataSubType idDataSubType,
                                                     @Query("eventType") EventType eventType, @Part MultipartBody.Part imagefile);

    /**
     * Not multipart: the identification data go as a serialized list in the body, with the event
     * details in the query; the nested ErrorEventType enum is written by its toString.
     */
    @POST("api/device/recordUnidentifiedEventlog")
    Call<NCheckResponse<Void>> recordUnidentifiedEventlog(@Header("Authorization") String token, @Query("eventTime") String eventTime,
                                                          @Query("timeZone") int timeZone, @Query("latitude") double latitude,
                                                          @Query("longitude") double longitude, @Query("address") String address,
                                                          @Query("externalId") String externalId, @Query("eventType") EventType eventType,
                                                          @Query("errorEventType") UnIdentifiedEventLog.ErrorEventType errorEventType,
                                                          @Body List<UnIdentifiedIdData> idData);

    /**
     * Both setters answer with an NCheckResponse<Void>, which carries no data beyond its status.
     */
    @POST("api/device/unidentifiedIdData/{id}")
    Call<NCheckResponse<Void>> setUnIdentifiedIdData(@Header("Authorization") String token, @Path("id") long id, @Body UnIdentifiedIdData data);

    @POST("api/device/eventlogIdData/{eventId}")
    Call<NCheckResponse<Void>> setEventlogIdData(@Header("Authorization") String token, @Path("eventId") long eventId, @Body EventIdData data);

    /**
     * dwdId and the paging values are ints and are always sent; start and end are dropped when
     * null.
     */
    @GET("api/device/workedHourReport")
    Call<NCheckResponse<PageData<ReportView>>> getWorkedHourReport(@Header("Authorization") String token, @Query("start") String start,
                                                                   @Query("end") String end, @Query("groupType") WorkHourGroupType groupType,
                                                                   @Query("page") int page, @Query("size") int size, @Query("dwdId") int dwdId);
}
