package host;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loopback stand-in of the vivo performance daemon (local socket "perfsdkmon"): it keeps each
 * message the game sends and answers it with the phone's status: "1" battery temperature (°C),
 * "2" frequency limited (0/1), "3" alive in background (0).
 */
public final class VivoDaemon {
    public static final String NAME = "perfsdkmon";
    private static ServerSocket server;
    private static final List<String> received = new ArrayList<>();

    private VivoDaemon() {}

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(60000);
        ShadowLocalSocket.listen(NAME, server.getLocalPort());
        Thread t = new Thread(VivoDaemon::serve, "vivo-daemon");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void stop() throws Exception {
        ShadowLocalSocket.stopListening(NAME);
        if (server != null) {
            server.close();
            server = null;
        }
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private static void serve() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try (Socket client = s.accept()) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (VivoDaemon.class) {
                        received.add(new String(buf, 0, n, StandardCharsets.UTF_8));
                    }
                    out.write(status().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    private static String status() throws Exception {
        Intent battery = RuntimeEnvironment.getApplication()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temp = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        return new JSONObject().put("1", temp / 10).put("2", temp >= 420 ? 1 : 0).put("3", 0).toString();
    }
}
