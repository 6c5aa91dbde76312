package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.sdk.cconfig.json.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's backend (analytics collector, registration, fid, remote config and A/B
 * endpoints): one small HTTP server on 127.0.0.1. It answers from the files it is started with and
 * keeps what it receives. The code's https://*.example/ addresses stay as written: {@link #start}
 * routes every https URL of a .example host to this server.
 */
public class Backend {

    /** Every request received, as "METHOD path" and the body (decoded where it came encoded). */
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final File configFile;
    private final File abtestFile;

    private Backend(File configFile, File abtestFile) throws IOException {
        this.configFile = configFile;
        this.abtestFile = abtestFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and routes the .example hosts to it.
     * configFile: a JSON object of remote-config keys and values; abtestFile: a JSON array of
     * experiments.
     */
    public static Backend start(File configFile, File abtestFile) throws IOException {
        Backend backend = new Backend(configFile, abtestFile);
        System.setProperty("backend.port", String.valueOf(backend.server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ExampleHosts() : null);
        } catch (Error alreadySet) {
            // set once a JVM; the handler reads the port of the latest server
        }
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** Opens https URLs of .example hosts on this machine's stand-in; other hosts aren't reached. */
    static class ExampleHosts extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().endsWith(".example")) {
                throw new IOException("no route to " + url.getHost() + " from this machine");
            }
            return new URL("http", "127.0.0.1", Integer.getInteger("backend.port"), url.getFile()).openConnection();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(path, body);
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a request, or null for 404. Records what it receives. */
    private String answer(String path, String body) throws IOException {
        received.add(new String[]{path, body});
        String answer = analytics(path, body);
        return answer != null ? answer : remoteConfig(path, body);
    }

    /** The fid handed out for each app id. */
    private final java.util.Map<String, String> fids = new java.util.HashMap<>();

    /** The analytics collector, registration and fid endpoints; null where the path is none of them. */
    private String analytics(String path, String body) {
        if (path.startsWith("/sapi/v5/1/")) {
            // A new fid for an app id the first time, the same one afterwards.
            synchronized (fids) {
                String fid = fids.computeIfAbsent(path.substring("/sapi/v5/1/".length()),
                        appId -> java.util.UUID.randomUUID().toString().replace("-", ""));
                return "{\"fid\":\"" + fid + "\"}";
            }
        }
        if (path.equals("/egs")) {
            // Registration: the device's region.
            return "US";
        }
        if (path.contains("/track/")) {
            // A V5 or V3 batch, kept in received as it came (plain text); acknowledged with 200.
            return "OK";
        }
        return null;
    }

    /** The remote-config and A/B endpoints; null where the path is none of them. */
    private String remoteConfig(String path, String body) throws IOException {
        if (path.startsWith("/param/v1/")) {
            // data: the keys and values of configFile as the text of [{"k":..,"v":..}, ...];
            // version and updateTime: the file's last change, so they move when the file changes.
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(read(configFile)).getAsJsonObject().entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("k", entry.getKey());
                item.addProperty("v", entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
                data.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("version", configFile.lastModified());
            answer.addProperty("updateTime", configFile.lastModified());
            answer.addProperty("data", data.toString());
            return HttpHelper.compress(answer.toString());
        }
        if (path.startsWith("/abtest/v1/")) {
            JsonObject answer = new JsonObject();
            answer.add("experiments", JsonParser.parseString(read(abtestFile)));
            return HttpHelper.compress(answer.toString());
        }
        return null;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
