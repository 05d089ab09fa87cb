package com.pelnenor.ncheckcloud.logic.communication.util;

import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelnenor.ncheckcloud.logic.communication.bo.Device;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.util.LoggerUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls that the device makes before it holds credentials, so without an OAuth2 token.
 */
public class DeviceControllerUtil {

	private static final String LOG_TAG = DeviceControllerUtil.class.getSimpleName();
	private static final String REGISTER_PATH = "/api/device/registerByToken";
	private static final int CONNECTION_TIMEOUT = 5000;// ms
	private static final int READ_TIMEOUT = 60000;// ms

	/**
	 * The client of every call to the server (DataService, TokenStore, registration): it trusts the
	 * pinned key, whatever the host name (it identifies a server whose self-signed certificate may
	 * not hold the typed name), when there is one, else the platform's trust store and host name
	 * check.
	 */
	public static OkHttpClient client(Pair<SSLSocketFactory, X509TrustManager> trustedSites) {
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		clientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
		clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
		if (trustedSites != null) {
			clientBuilder.hostnameVerifier((hostname, sslSession) -> true);
			clientBuilder.sslSocketFactory(trustedSites.first, trustedSites.second);
		}
		return clientBuilder.build();
	}

	/**
	 * Registers the device with the enrollment token. The server's own status (INVALID_TOKEN,
	 * TOKEN_EXPIRED, ...) is handed on; a refused request gives AUTHENTICATION_FAILED and an
	 * unreachable server SOCKET_TIMEOUT.
	 */
	public static NCheckResponse<DeviceView> registerByTokenView(String baseUrl, Device device, String enrollmentToken,
			Pair<SSLSocketFactory, X509TrustManager> trustedSites) {
		final ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);

		try {
			HttpUrl url = HttpUrl.get(baseUrl + REGISTER_PATH).newBuilder().addQueryParameter("token", enrollmentToken).build();
			RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), objectMapper.writeValueAsString(device));
			Request request = new Request.Builder().url(url).post(body).build();
			try (Response response = client(trustedSites).newCall(request).execute()) {
				if (response.code() == 401 || response.code() == 403) {
					return new NCheckResponse<>(null, NCheckResponseStatus.AUTHENTICATION_FAILED, "");
				}
				if (!response.isSuccessful() || response.body() == null) {
					LoggerUtil.log(LOG_TAG, "Register by token failed, status: " + response.code());
					return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
				}
				NCheckResponse<DeviceView> result = objectMapper.readValue(response.body().string(), new TypeReference<NCheckResponse<DeviceView>>() {});
				return result != null && result.getStatusCode() != null ? result : new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
			}
		} catch (ConnectException | SocketTimeoutException | UnknownHostException e) {
			LoggerUtil.log(LOG_TAG, "Exception on register by token", e);
			return new NCheckResponse<>(null, NCheckResponseStatus.SOCKET_TIMEOUT, "");
		} catch (IOException | IllegalArgumentException e) {
			LoggerUtil.log(LOG_TAG, "Exception on register by token", e);
			return new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "");
		}
	}

}
