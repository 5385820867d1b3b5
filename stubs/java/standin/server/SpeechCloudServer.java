/*
 * Stand-in for the speech service's hot-word and pattern endpoints that the offline engine keeps
 * its ASR vocabulary in step with (GET /speech/service-manage/v1/asr-hotword-cfg and
 * /speech/service-manage/v1/asr-pattern-pull). It serves the files hot_word.txt, grammar.txt,
 * std_mode.txt and num_mode.txt of one folder on 127.0.0.1.
 *
 * Query: action=1 answers the MD5 (32 lower-case hex digits) of each part, action=2 its text;
 * cfg_type=0 asks for both parts of the endpoint, 1 for the first (hot_word, std_mode), 2 for the
 * second (grammar, num_mode). A part whose file is missing is left out. The answer is
 * {"status":{"code":200,"trace":{"trace_id":..,"duration":..}},"data":{..}}. Requests without an
 * Authorization header are answered with HTTP 401.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpeechCloudServer {
    private static final String BASE = "/speech/service-manage/v1/";
    private final File mFolder;
    private HttpServer mServer;
    private final List<String> mRequests = new ArrayList<>();

    public SpeechCloudServer(File folder) {
        mFolder = folder;
    }

    /** Listens on 127.0.0.1 at the given port (0: any free port). */
    public synchronized SpeechCloudServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(BASE + "asr-hotword-cfg", exchange -> answer(exchange, "hot_word", "grammar"));
        mServer.createContext(BASE + "asr-pattern-pull", exchange -> answer(exchange, "std_mode", "num_mode"));
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public File folder() {
        return mFolder;
    }

    /** "PATH?QUERY" of each request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    private void answer(HttpExchange exchange, String first, String second) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            mRequests.add(exchange.getRequestURI().getPath() + "?" + query);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isEmpty()) {
            send(exchange, 401, "{\"status\":{\"code\":401}}");
            return;
        }
        Map<String, String> params = params(query);
        String cfgType = params.getOrDefault("cfg_type", "0");
        boolean hash = "1".equals(params.get("action"));
        JsonObject data = new JsonObject();
        for (String part : new String[] {first, second}) {
            boolean asked = "0".equals(cfgType) || ("1".equals(cfgType) && part.equals(first))
                    || ("2".equals(cfgType) && part.equals(second));
            File file = new File(mFolder, part + ".txt");
            if (asked && file.isFile()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                data.addProperty(part, hash ? md5(text) : text);
            }
        }
        JsonObject trace = new JsonObject();
        trace.addProperty("trace_id", UUID.randomUUID().toString());
        trace.addProperty("duration", 1);
        JsonObject status = new JsonObject();
        status.addProperty("code", 200);
        status.add("trace", trace);
        JsonObject body = new JsonObject();
        body.add("status", status);
        body.add("data", data);
        send(exchange, 200, body.toString());
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
