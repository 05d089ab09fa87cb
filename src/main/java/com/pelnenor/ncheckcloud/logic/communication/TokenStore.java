/*
 * Static, synchronized token cache: initialize sets the client, URL and credentials and drops any
 * cached token, and getToken either returns that token or fetches a new one. Because both methods
 * lock the class, concurrent callers wait for one request instead of each fetching.
 */
package com.pelnenor.ncheckcloud.logic.communication;

import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelnenor.ncheckcloud.logic.communication.util.DeviceControllerUtil;
import com.pelnenor.ncheckcloud.logic.communication.util.DeviceNotRegisteredException;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Obtains an OAuth2 token for the device credentials (password grant) and keeps it until it
 * expires. getToken returns the value of the Authorization header: "Bearer " and the token.
 */
public abstract class TokenStore {

    // a token this close to its expiry is renewed
    private static final long EXPIRY_MARGIN = 10000;// ms

    private static String tokenUrl;
    private static String username;
    private static String password;
    private static OkHttpClient okHttpClient;
    private static String token;
    private static long expiresAt;

    public static synchronized void initialize(String baseUrl, String user, String password, Pair<SSLSocketFactory, X509TrustManager> trustedSites) {
        okHttpClient = DeviceControllerUtil.client(trustedSites);
        tokenUrl = String.format(DataService.TOKEN_SERVER_URL, baseUrl);
        username = user;
        TokenStore.password = password;
        // Clearing the token forces the next getToken to fetch with the new settings; expiresAt is
        // left as is because a null token is never returned from the cache.
        token = null;
    }

    public static synchronized String getToken() throws DeviceNotRegisteredException, IOException {
        // Checked before the cache, so missing or empty credentials fail even while a token is
        // cached.
        if (okHttpClient == null || username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new DeviceNotRegisteredException("No device credentials");
        }
        // With expires_in 3600 the token is reused until 3,590,000 ms after it was fetched, then
        // renewed by the next call.
        if (token != null && System.currentTimeMillis() < expiresAt - EXPIRY_MARGIN) {
            return token;
        }

        FormBody.Builder form = new FormBody.Builder();
        form.add("grant_type", "password");
        form.add("username", username);
        form.add("password", password);
        Request request = new Request.Builder().url(tokenUrl).post(form.build()).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            // 400 and 401 mean the credentials are refused and map to
            // DeviceNotRegisteredException; any other failure or an empty body is an IOException,
            // and the cache is left unchanged.
            if (response.code() == 400 || response.code() == 401) {
                // the server does not know these credentials (any more)
                throw new DeviceNotRegisteredException("Token refused: " + response.code());
            }
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Token request failed: " + response.code());
            }
            JsonNode answer = new ObjectMapper().readTree(response.body().string());
            if (!answer.hasNonNull("access_token")) {
                throw new IOException("Token missing in answer");
            }
            token = "Bearer " + answer.get("access_token").asText();
            // A missing expires_in reads as 0, so expiresAt is now and every later call fetches a
            // new token.
            expiresAt = System.currentTimeMillis() + answer.path("expires_in").asLong(0) * 1000;
            return token;
        }
    }
}
