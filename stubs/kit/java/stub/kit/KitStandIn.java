/*
 * Stand-in for a medicine kit in pairing mode, which can't be had here: a TCP server on loopback that answers the
 * three-message exchange of the app's WifiBindTask, one JSON object a line each way:
 *   {"ssid":..}                -> {"result":"OK"}
 *   {"name":..,"password":..}  -> {"mac":..,"type":..,"version":..}
 *   {"result":"OK"}            -> {"result":"OK"}
 * After a finished exchange the real kit joins the home WiFi and reports itself to the backend; this one marks its mac
 * online in the stand-in backend (KitRoutes.online). Point the app at it with the setting medicalkit.kit = address().
 */
package stub.kit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import stub.backend.KitRoutes;
import stub.backend.StubServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KitStandIn implements Closeable {
    private static final Gson GSON = new Gson();

    public final String mac;
    public final String type = "JMI-K1";
    public final String version = "1.0.3";
    /** false: the kit pairs but never comes online (e.g. it can't join the home WiFi). */
    public volatile boolean comesOnline = true;
    /** A step the kit refuses: "ssid" (replies ERROR), "config" (replies without a mac), "ack" (replies ERROR). */
    public volatile String refuse;
    /** Every message received, in order. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    private final StubServer backend;
    private final ServerSocket server;

    private KitStandIn(StubServer backend, String mac) throws IOException {
        this.backend = backend;
        this.mac = mac;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "kit-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static KitStandIn start(StubServer backend, String mac) throws IOException {
        return new KitStandIn(backend, mac);
    }

    /** host:port, the value of the app's setting medicalkit.kit. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "kit-stand-in-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String homeSsid = null;
            String line;
            while ((line = in.readLine()) != null) {
                Map<String, String> message = GSON.fromJson(line, new TypeToken<HashMap<String, String>>() { }.getType());
                received.add(message);
                Map<String, String> reply = new LinkedHashMap<>();
                if (message.containsKey("ssid")) {
                    reply.put("result", "ssid".equals(refuse) ? "ERROR" : "OK");
                } else if (message.containsKey("name")) {
                    // The password is never checked, so the kit comes online with any password,
                    // whereas a real kit given a wrong one can't join the home WiFi.
                    homeSsid = message.get("name");
                    if ("config".equals(refuse)) {
                        reply.put("result", "OK");
                    } else {
                        reply.put("mac", mac);
                        reply.put("type", type);
                        reply.put("version", version);
                    }
                } else if ("OK".equals(message.get("result"))) {
                    boolean done = !"ack".equals(refuse);
                    reply.put("result", done ? "OK" : "ERROR");
                    if (done && comesOnline) KitRoutes.online(backend, mac, type, version, homeSsid);
                } else {
                    reply.put("result", "ERROR");
                }
                out.write((GSON.toJson(reply) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }
}
