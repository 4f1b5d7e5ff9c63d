/*
 * Runs an HTTP server on loopback, or an HTTPS one through startTls(), with a pool of four daemon
 * threads and one handler for every path. handle() logs each request and keeps POST bodies. It
 * looks a path up first in the put() map, then as a file inside the root folder, and answers 404
 * when neither has it. A Range header yields 206: one range gets a Content-Range header, several
 * get a multipart body under a fixed boundary. A range that starts past the end or runs backwards
 * gets 416; for example, "bytes=5-" on a 10-byte body gives bytes 5-9 of 10. Any exception gives
 * 500. send() writes the body in 1 KB pieces, pausing after each one for a slow() path, and leaves
 * out Content-Length only on a 200 for a chunked() path. HEAD gets headers alone. keyStore() has
 * keytool make one PKCS12 file per process and deletes it at exit. startTls() loads that file into
 * the server's TLS context.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loopback stand-in for the downloader's file, config and report hosts (127.0.0.1 only): GET with
 * Content-Length (or chunked, for a path set so), 206 for a Range (multipart/byteranges for several),
 * 416 past the end, HEAD, and POST bodies kept as reports. Files come from put(), else from the
 * folder given to start().
 */
public final class FileServer {
    private final HttpServer server;
    private final File root;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> slow = new ConcurrentHashMap<>();
    private final Set<String> chunked = ConcurrentHashMap.newKeySet();
    /** "METHOD path range" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> posts = new CopyOnWriteArrayList<>();

    private FileServer(int port, File root, SSLContext tls) throws IOException {
        this.root = root;
        InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (tls != null) {
            HttpsServer https = HttpsServer.create(at, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        } else {
            server = HttpServer.create(at, 0);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "FileServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static FileServer start() throws IOException {
        return new FileServer(0, null, null);
    }

    public static FileServer start(int port, File root) throws IOException {
        return new FileServer(port, root, null);
    }

    /**
     * The key of the HTTPS stand-in for 127.0.0.1, made once per JVM by the JDK's keytool (PKCS12,
     * password "orbitpass"). A client trusts the stand-in by taking this file as its trust store.
     */
    public static synchronized File keyStore() throws Exception {
        File keyStore = new File(System.getProperty("java.io.tmpdir"), "orbit-loopback-" + ProcessHandle.current().pid() + ".p12");
        if (!keyStore.exists()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "orbit", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", "orbitpass", "-keypass", "orbitpass").inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keyStore.deleteOnExit();
        }
        return keyStore;
    }

    /** An HTTPS server for 127.0.0.1 with the key of keyStore(). */
    public static FileServer startTls() throws Exception {
        File keyStore = keyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore.toPath())) {
            ks.load(in, "orbitpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "orbitpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS tables must be set up before Conscrypt (the first security provider under
        // Robolectric) is asked for their EC parameters: it cannot answer for every curve.
        Provider[] providers = Security.getProviders();
        if (providers.length > 0 && !providers[0].getName().equals("SUN")) {
            Security.removeProvider(providers[0].getName());
            try {
                tls.createSSLEngine();
            } finally {
                Security.insertProviderAt(providers[0], 1);
            }
        }
        return new FileServer(0, null, tls);
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public FileServer put(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    /** Sends this path's body 1 KB at a time with a pause of ms between pieces. */
    public FileServer slow(String path, int ms) {
        slow.put(path, ms);
        return this;
    }

    /** Sends this path's whole body chunked, with no Content-Length, as dynamic pages are sent. */
    public FileServer chunked(String path) {
        chunked.add(path);
        return this;
    }

    private byte[] find(String path) throws IOException {
        byte[] b = files.get(path);
        if (b == null && root != null) {
            File f = new File(root, path);
            if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                b = Files.readAllBytes(f.toPath());
            }
        }
        return b;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            String method = ex.getRequestMethod();
            requests.add(method + " " + path + (range == null ? "" : " " + range));
            if ("POST".equals(method)) {
                posts.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            byte[] body = find(path);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            boolean head = "HEAD".equals(method);
            if (range == null || !range.startsWith("bytes=")) {
                send(ex, 200, body, 0, body.length, head, path);
                return;
            }
            List<long[]> parts = new ArrayList<>();
            for (String r : range.substring(6).split(",")) {
                String[] ab = r.trim().split("-", -1);
                long a = Long.parseLong(ab[0]);
                long b = ab[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(ab[1]), body.length - 1);
                if (a >= body.length || a > b) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                parts.add(new long[]{a, b});
            }
            if (parts.size() == 1) {
                long[] p = parts.get(0);
                ex.getResponseHeaders().set("Content-Range", "bytes " + p[0] + "-" + p[1] + "/" + body.length);
                send(ex, 206, body, (int) p[0], (int) (p[1] + 1), head, path);
                return;
            }
            String boundary = "ORBIT_BOUNDARY";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (long[] p : parts) {
                out.write(("\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\nContent-Range: bytes "
                        + p[0] + "-" + p[1] + "/" + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body, (int) p[0], (int) (p[1] - p[0] + 1));
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
            ex.getResponseHeaders().set("Content-Type", "multipart/byteranges; boundary=" + boundary);
            byte[] multi = out.toByteArray();
            send(ex, 206, multi, 0, multi.length, head, path);
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int code, byte[] body, int from, int to, boolean head, String path) throws IOException {
        boolean unsized = code == 200 && chunked.contains(path);
        if (!unsized) {
            ex.getResponseHeaders().set("Content-Length", "" + (to - from));
        }
        ex.sendResponseHeaders(code, head ? -1 : unsized ? 0 : to - from);
        if (head) {
            return;
        }
        Integer pause = slow.get(path);
        try (OutputStream os = ex.getResponseBody()) {
            for (int i = from; i < to; i += 1024) {
                os.write(body, i, Math.min(1024, to - i));
                if (pause != null) {
                    os.flush();
                    Thread.sleep(pause);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a cancelled download)
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
