/*
 * Stand-in for the push-registration server and the team-logo server, which can't be had here.
 * POST /Android/AndroidPush.ashx keeps the posted registration and answers 200;
 * GET /teamlogodarktheme/<name>.png serves <name>.png from a folder of placeholder logos,
 * 404 for an unknown name.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushLogoServer {
    private static final Pattern LOGO = Pattern.compile("/teamlogodarktheme/([^/]+\\.png)");

    private final HttpServer server;
    private final File logoDir;
    public final List<Map<String, Object>> registrations = new CopyOnWriteArrayList<>();

    public PushLogoServer(int port, File logoDir) throws IOException {
        this.logoDir = logoDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Android/AndroidPush.ashx", this::register);
        server.createContext("/teamlogodarktheme/", this::logo);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the address for Globals.PushServerUrl and Globals.LogoServerUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> registration = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {
        }.getType());
        registrations.add(registration);
        answer(exchange, 200, new byte[0]);
    }

    private void logo(HttpExchange exchange) throws IOException {
        Matcher matcher = LOGO.matcher(exchange.getRequestURI().getPath());
        File file = matcher.matches() ? new File(logoDir, matcher.group(1)) : null;
        if (file == null || !file.isFile()) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        answer(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
