/*
 * Shared pieces of the stand-in servers in this package (the real servers can't be had here). They
 * run in a plain JVM without Android classes, on 127.0.0.1 only:
 * - HTTPS with the certificates shipped beside this file in stub-keystore.p12 (password "changeit"):
 *   on port 443, where the app finds the cloud registry hosts, the "registry" certificate, which
 *   stub-truststore.p12 trusts; on every other port (an on-premises server) the self-signed
 *   "onprem" certificate, which no trust store holds.
 * - the JSON data files and images beside this file (the directory is stubs/server, relative to
 *   the working directory, or the system property stub.server.dir).
 * - the face measure, a plain stand-in for face recognition, which no served package does: the
 *   image (or a band of its columns) is cut into 8 x 8 blocks, each block's mean grey level taken
 *   and the 64 values normalised to mean 0 and deviation 1; a nearly uniform image (deviation under
 *   8 grey levels) has no measure. Two measures score their correlation times 100, 0 when negative.
 * - UDP discovery answers: the two messages the app's NetworkUtil and ServerDiscovery send are
 *   answered with the HTTPS port in the form each of them reads (see discovery).
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

public final class StubSupport {

    public static final Path DIR = Paths.get(System.getProperty("stub.server.dir", "stubs/server"));
    public static final String PASSWORD = "changeit";
    public static final ObjectMapper JSON = new ObjectMapper();

    private StubSupport() {
    }

    /** An HTTPS server on 127.0.0.1 (port 0 picks a free one); the caller adds contexts and starts it. */
    public static HttpsServer https(int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(DIR.resolve("stub-keystore.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[]{new HostKeyManager((X509ExtendedKeyManager) factory.getKeyManagers()[0], port == 443 ? "registry" : "onprem")}, null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }

    public static JsonNode readData(String name) throws IOException {
        return JSON.readTree(DIR.resolve(name).toFile());
    }

    public static byte[] readFile(String name) throws IOException {
        return Files.readAllBytes(DIR.resolve(name));
    }

    /** The decoded image, or null when the bytes are no image that javax.imageio reads. */
    public static BufferedImage decode(byte[] data) {
        try {
            return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    /** The face measure of the columns x0 (inclusive) to x1 (exclusive), or null when nearly uniform. */
    public static double[] measure(BufferedImage image, int x0, int x1) {
        double[] blocks = new double[64];
        int[] counts = new int[64];
        int height = image.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = x0; x < x1; x++) {
                int rgb = image.getRGB(x, y);
                int block = (y * 8 / height) * 8 + (x - x0) * 8 / (x1 - x0);
                blocks[block] += 0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255);
                counts[block]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) {
            blocks[i] = counts[i] == 0 ? 0 : blocks[i] / counts[i];
            mean += blocks[i] / 64;
        }
        double deviation = 0;
        for (double value : blocks) {
            deviation += (value - mean) * (value - mean) / 64;
        }
        deviation = Math.sqrt(deviation);
        if (deviation < 8) {
            return null;
        }
        for (int i = 0; i < 64; i++) {
            blocks[i] = (blocks[i] - mean) / deviation;
        }
        return blocks;
    }

    /** 0 to 100; 0 when either measure is missing. */
    public static int score(double[] a, double[] b) {
        if (a == null || b == null) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < 64; i++) {
            sum += a[i] * b[i];
        }
        return (int) Math.round(Math.max(0, sum / 64) * 100);
    }

    /**
     * Answers discovery on 127.0.0.1:udpPort (0 picks a free one) until the socket is closed:
     * NetworkUtil's message with the message, "_" and the port; ServerDiscovery's message (bytes 0,
     * 6 and six letters) with the bytes 0 and the length, then the letters, a space and the port.
     */
    public static DatagramSocket discovery(int udpPort, int httpsPort, boolean answerNetworkUtil, boolean answerServerDiscovery) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String message = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                    byte[] answer = null;
                    if (answerServerDiscovery && message.equals("\0\6NCheck")) {
                        String text = "NCheck " + httpsPort;
                        answer = ("\0" + (char) text.length() + text).getBytes(StandardCharsets.ISO_8859_1);
                    } else if (answerNetworkUtil && message.equals("NCheck5")) {
                        answer = ("NCheck5_" + httpsPort).getBytes(StandardCharsets.ISO_8859_1);
                    }
                    if (answer != null) {
                        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed, or a reply that could not be sent
                }
            }
        }, "discovery-" + udpPort);
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** Decoded name=value pairs of a query string or a form body. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the one certificate chosen for the port. */
    private static final class HostKeyManager extends X509ExtendedKeyManager {
        private final X509ExtendedKeyManager keys;
        private final String alias;

        HostKeyManager(X509ExtendedKeyManager keys, String alias) {
            this.keys = keys;
            this.alias = alias;
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            return keys.chooseEngineServerAlias(keyType, issuers, engine) == null ? null : alias;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return keys.chooseServerAlias(keyType, issuers, socket) == null ? null : alias;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return keys.getServerAliases(keyType, issuers);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return keys.getCertificateChain(alias);
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return keys.getPrivateKey(alias);
        }
    }
}
