package host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host side of android.net.LocalSocket: a named local socket reaches the loopback stand-in that
 * listens under that name (see VivoDaemon); with none, connect is refused as on a phone without
 * the daemon.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private static final Map<String, Integer> LISTENERS = new ConcurrentHashMap<>();
    private Socket socket;

    /** A loopback stand-in listens on 127.0.0.1:port under this local socket name. */
    public static void listen(String name, int port) {
        LISTENERS.put(name, port);
    }

    public static void stopListening(String name) {
        LISTENERS.remove(name);
    }

    /**
     * Android's LocalSocket opens a Unix-domain socket and refuses a second connect. Here the
     * address's namespace is ignored, the connection is TCP to the name's registered loopback
     * port, and a repeat call replaces the socket without closing it.
     */
    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        Integer port = LISTENERS.get(endpoint.getName());
        if (port == null) {
            throw new IOException("Connection refused: " + endpoint.getName());
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        return socket.getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        return socket.getOutputStream();
    }

    @Implementation
    protected void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
