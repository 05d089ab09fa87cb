/*
 * Finds a server on the local network by UDP broadcast, checks connectivity, and probes a server's
 * /health endpoint over TLS in three ways. The first probe uses default trust to see whether the
 * handshake fails. The second uses a trust manager that records the leaf certificate and rejects
 * it, so its bytes can be returned. The third accepts only a leaf signed by a given public key.
 * Each probe builds its own OkHttpClient with a 10 second connect timeout, a one minute read
 * timeout and host name checks turned off, and every call blocks on network I/O.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();
    /**
     * Payload of the discovery broadcast; a reply must contain it to be accepted.
     */
    private static final String DATA = "NCheck5";

    public static boolean checkSelfSignedCertificate(String urlApi) {
        boolean isSelfSigned = false;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier((hostname, session) -> true);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(1, TimeUnit.MINUTES);
        OkHttpClient okHttpClient = builder.build();


        if (urlApi != null && !urlApi.startsWith("https://") && !urlApi.startsWith("http://")) {
            urlApi = "https://" + urlApi;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlApi + "/health");

        Request request = requestBuilder.build();
        // Only a failed TLS handshake counts as self-signed; other I/O failures such as timeouts
        // or refused connections are printed and give false, and the response is closed unread.
        try {
            okHttpClient.newCall(request).execute().close();
        } catch (SSLHandshakeException e) {
            isSelfSigned = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSelfSigned;
    }

    public static byte[] getCertificate(String urlApi) {
        // One-element array so the anonymous trust manager can hand the leaf certificate back to
        // this method.
        final Certificate[] testCertificate = new Certificate[1];

        final X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                // The first chain entry is the server's own certificate; throwing after storing it
                // aborts the handshake, so the request fails once the certificate is captured.
                testCertificate[0] = x509Certificates[0];
                throw new CertificateException();
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.hostnameVerifier((hostname, session) -> true);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(1, TimeUnit.MINUTES);
            OkHttpClient okHttpClient = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            // urlApi must not be null here, as startsWith would throw NullPointerException.
            requestBuilder.url((urlApi.startsWith("https://") ? "" : "https://") + urlApi + "/health");

            Request request = requestBuilder.build();
            // The request is expected to fail with an IOException from the aborted handshake; that
            // exception is printed and the captured certificate is used below.
            Response response = okHttpClient.newCall(request).execute();
            LoggerUtil.log(TAG, response.toString());
            response.close();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // the certificate stays unknown
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Returns the DER encoding of the captured certificate, or null when no handshake
            // reached the trust manager, e.g. because the host was unreachable.
            if (testCertificate[0] != null) {
                return testCertificate[0].getEncoded();
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the port from the second underscore-separated part of a reply, e.g. "NCheck5_8443"
     * gives 8443; with no underscore it returns -1, and a non-numeric part throws
     * NumberFormatException.
     */
    private static int getPortNumber(String serverMessage) {
        int portNumber = -1;
        String[] messageParts = serverMessage.split("_");
        if (messageParts.length >= 2) {
            portNumber = Integer.valueOf(messageParts[1]);
        }
        return portNumber;
    }

    public static boolean isOnline(Context context) {
        // A null active network means no connection; otherwise the connected state of the active
        // network decides.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();

    }

    /**
     * Returns {host address, port} of the first server that answers, or null when none does. Each
     * receive waits at most five seconds, so the search can take five seconds for the global
     * broadcast plus five for every interface broadcast address.
     */
    public static String[] sendAndReceiveDatagram() {
        try {
            // Find the server using UDP broadcast
            try (DatagramSocket udpSocket = new DatagramSocket()) {
                //Open a random port to send the package
                udpSocket.setBroadcast(true);
                udpSocket.setSoTimeout(5000);

                byte[] sendData = DATA.getBytes(StandardCharsets.UTF_8);
                //Try the 255.255.255.255 first
                try {
                    // The ncheck.discovery.address system property can override the target
                    // address; this first attempt goes to port 35892.
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(System.getProperty("ncheck.discovery.address", "255.255.255.255")), 35892);
                    udpSocket.send(sendPacket);
                    byte[] recvBuf = new byte[50000];
                    DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                    udpSocket.receive(receivePacket);
                    // getData returns the whole 50000-byte buffer, and trim strips the trailing
                    // NUL characters along with whitespace; the bytes are decoded with the
                    // platform default charset.
                    String message = new String(receivePacket.getData()).trim();
                    // A reply without the payload or without a positive port is ignored, and the
                    // search goes on with the interfaces.
                    if (message.contains(DATA)) {
                        String host = receivePacket.getAddress().getHostAddress();
                        int portNumber = getPortNumber(message);
                        if (portNumber > 0) {
                            return new String[]{host, String.valueOf(portNumber)};
                        }
                    }
                } catch (Exception e) {
                    // fall back to the broadcast addresses of the interfaces
                }

                // Broadcast the message over all the network interfaces
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                // Loop over the available network interfaces
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();

                    // Loopback and down interfaces are skipped; below, addresses without a
                    // broadcast address, such as IPv6 ones, are skipped as well.
                    if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                        continue; // Don't want to broadcast to the loopback interface
                    }
                    // Loop over the address records
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null) {
                            continue;
                        }

                        // Send the broadcast package over multiple network interfaces
                        try {
                            // Per-interface broadcasts go to port 35891 and reuse the same socket,
                            // so a late reply to an earlier send can also be read here.
                            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, 35891);
                            udpSocket.send(sendPacket);

                            //Wait for a response

                            byte[] recvBuf = new byte[50000];
                            DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                            // A timeout or any other failure on this address is swallowed, and the
                            // loop moves on to the next address.
                            udpSocket.receive(receivePacket);

                            String message = new String(receivePacket.getData()).trim();
                            if (message.contains(DATA)) {
                                String host = receivePacket.getAddress().getHostAddress();
                                int portNumber = getPortNumber(message);
                                if (portNumber > 0) {
                                    return new String[]{host, String.valueOf(portNumber)};
                                }
                            }
                        } catch (Exception e) {
                            // no answer on this address, try the next one
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no socket: no server found
        }
        // Reached when no address produced a valid reply, or when the socket or the interface list
        // could not be opened.
        return null;
    }

    @SneakyThrows
    public static void validateCertificate(final String baseUrl, final PublicKey publicKey) {

        final X509Certificate[] testCertificate = new X509Certificate[1];
        final X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                // With no key nothing is trusted, so every handshake fails.
                if (publicKey == null) {
                    LoggerUtil.log(TAG, "URL not trusted!");
                    throw new CertificateException("URL not trusted");
                }
                testCertificate[0] = x509Certificates[0];
                try {
                    // verify checks that the certificate was signed with the private key matching
                    // publicKey; any failure, whether a wrong key or an unsupported algorithm,
                    // rejects the handshake.
                    testCertificate[0].verify(publicKey);
                } catch (Exception e) {
                    LoggerUtil.log(TAG, "Exception on getSslForTrustedSites checkServerTrusted ", e);
                    throw new CertificateException("Certificate not trusted", e);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.hostnameVerifier((hostname, session) -> true);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(1, TimeUnit.MINUTES);
            OkHttpClient okHttpClient = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://" + baseUrl + "/health");
            Request request = requestBuilder.build();
            Response response = okHttpClient.newCall(request).execute();
            LoggerUtil.log(TAG, response.toString());
            response.close();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            // A rejected certificate surfaces as SSLHandshakeException and reaches the caller
            // unchanged.
            throw e;
        } catch (Exception e) {
            // Other failures, such as timeouts or an invalid URL, are printed and then rethrown as
            // well.
            e.printStackTrace();
            throw e;
        }
    }
}
