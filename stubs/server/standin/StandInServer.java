/*
 * Stand-in for the app's back-end service (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 built on the JDK's HttpServer. It reads the raw body after "params=" (the app does not
 * form-encode it), dispatches on the JSON key "method" and answers from an in-memory store seeded
 * from stubs/seed.json. Each group of methods is a class whose public methods are named by their
 * method code and take the request JSON.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private static StandInServer running;

    public final Store store;
    public final CourseMethods course;
    private final Map<String, Object[]> methods = new HashMap<>();
    private final HttpServer server;

    /**
     * Starts the server once per JVM and returns its address for LiveConfig.serverUrl.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(new File(System.getProperty("standin.seed", "stubs/seed.json")));
        }
        return running;
    }

    private StandInServer(File seed) throws IOException {
        try {
            store = new Store(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        course = new CourseMethods(store);
        register(new AccountMethods(store));
        register(course);
        register(new RecordMethods(store));
        register(new QuestionMethods(store));
        register(new MainMethods(store));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.createContext("/", this::serveAppService);
        server.createContext("/face", course::face);
        server.start();
        new Hosts(course, store).start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void register(Object group) {
        for (Method m : group.getClass().getMethods()) {
            if (m.getName().matches("[A-Z]\\d{3}")) {
                methods.put(m.getName(), new Object[]{group, m});
            }
        }
    }

    private void serveAppService(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(body.startsWith("params=") ? body.substring(7) : body);
            Object[] target = methods.get(request.optString("method"));
            if (target == null) {
                reply = Store.fail(404, "unknown method " + request.optString("method"));
            } else {
                synchronized (store) {
                    reply = (JSONObject) ((Method) target[1]).invoke(target[0], request);
                }
            }
        } catch (InvocationTargetException e) {
            reply = e.getCause() instanceof Store.Refusal ? ((Store.Refusal) e.getCause()).reply : Store.fail(500, String.valueOf(e.getCause()));
        } catch (JSONException | IllegalAccessException e) {
            reply = Store.fail(400, e.toString());
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
