/*
 * What the stand-in servers of this package share (the real servers can't be had here): HTTPS on
 * 127.0.0.1 and the UDP discovery answerers, started and stopped together.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public abstract class StubServer {

    private HttpsServer server;
    private final List<DatagramSocket> discovery = new ArrayList<>();

    abstract void handle(HttpExchange exchange) throws IOException;

    /** Listens on 127.0.0.1:port (0 picks a free port), answering discovery on each discovery port. */
    void listen(int port, boolean answerNetworkUtil, int... discoveryPorts) throws Exception {
        server = StubSupport.https(port);
        server.createContext("/", this::handle);
        server.start();
        for (int discoveryPort : discoveryPorts) {
            discovery.add(StubSupport.discovery(discoveryPort, port(), answerNetworkUtil, true));
        }
    }

    /** The ports that main is given: the HTTPS port, then the discovery ports. */
    static int[] ports(String[] args) {
        int[] ports = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        return ports;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Integer> discoveryPorts() {
        List<Integer> ports = new ArrayList<>();
        discovery.forEach(socket -> ports.add(socket.getLocalPort()));
        return ports;
    }

    public void stop() {
        server.stop(0);
        discovery.forEach(DatagramSocket::close);
    }
}
