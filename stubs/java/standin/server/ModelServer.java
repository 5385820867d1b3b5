/*
 * Stand-in for the model config and download servers the model updater talks to: the config
 * server's file check (POST /api/appCheckFiles and /api/silenceAppCheckFiles) and the CDN that
 * serves the files it names. It serves the files of one folder on 127.0.0.1: a file check answers,
 * for each requested name the folder holds, its download URL, MD5 and version; GET /files/NAME
 * sends the file (byte ranges too, so an interrupted download can resume).
 *
 * A file's version is the version a menu file in the folder gives it (a menu's own version is its
 * "head.version" or "version"). A file NAME.md5 beside a file holds the checksum announced for it
 * in place of the computed one (a stale checksum record). Requests without an Authorization header
 * are refused with code 401.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class ModelServer {
    private final File mFolder;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private volatile long mBytesPerSecond;
    private final List<String> mRequests = new ArrayList<>();

    public ModelServer(File folder) {
        mFolder = folder;
    }

    /** Listens on 127.0.0.1 at the given port (0: any free port). */
    public synchronized ModelServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/appCheckFiles", this::checkFiles);
        mServer.createContext("/api/silenceAppCheckFiles", this::checkFiles);
        mServer.createContext("/files/", this::sendFile);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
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

    /** Limits each file transfer to this rate (0: no limit), as a slow network would. */
    public void setBytesPerSecond(long bytesPerSecond) {
        mBytesPerSecond = bytesPerSecond;
    }

    /** "METHOD PATH" of each request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    private synchronized void record(HttpExchange exchange) {
        mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
    }

    private void checkFiles(HttpExchange exchange) throws IOException {
        record(exchange);
        JsonObject answer = new JsonObject();
        JsonArray data = new JsonArray();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || auth.isEmpty()) {
            answer.addProperty("code", "POST".equals(exchange.getRequestMethod()) ? 401 : 405);
            answer.addProperty("message", "refused");
        } else {
            JsonObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Map<String, Integer> versions = versions();
            JsonArray names = body.has("fileNames") ? body.getAsJsonArray("fileNames") : new JsonArray();
            for (JsonElement name : names) {
                File file = new File(mFolder, name.getAsString());
                if (!file.isFile() || !file.getParentFile().equals(mFolder)) {
                    continue;
                }
                int version = versions.getOrDefault(file.getName(), 1);
                JsonObject item = new JsonObject();
                item.addProperty("fileName", file.getName());
                item.addProperty("url", url() + "/files/" + URLEncoder.encode(file.getName(), "UTF-8"));
                item.addProperty("fileMD5", announcedMd5(file));
                item.addProperty("fileVersion", version);
                item.addProperty("versionName", String.valueOf(version));
                data.add(item);
            }
            answer.addProperty("code", 200);
            answer.addProperty("message", "success");
        }
        answer.add("data", data);
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        record(exchange);
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
        File file = new File(mFolder, name);
        if (!file.isFile() || !file.getParentFile().equals(mFolder)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] part = range.substring(6).split("-", 2);
            from = Long.parseLong(part[0].trim());
            if (part.length > 1 && !part[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(part[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("ETag", "\"" + md5(file) + "\"");
        long count = to - from + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            long left = count;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                out.flush();
                left -= read;
                long rate = mBytesPerSecond;
                if (rate > 0) {
                    Thread.sleep(Math.max(1, read * 1000L / rate));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (a cancelled download)
        }
    }

    /** The version of each file the folder's menus name, and of each menu itself. */
    private Map<String, Integer> versions() {
        Map<String, Integer> versions = new LinkedHashMap<>();
        File[] files = mFolder.listFiles();
        if (files == null) {
            return versions;
        }
        for (File file : files) {
            JsonObject menu = readMenu(file);
            if (menu == null) {
                continue;
            }
            if (menu.has("head") && menu.getAsJsonObject("head").has("version")) {
                versions.put(file.getName(), menu.getAsJsonObject("head").get("version").getAsInt());
            } else if (menu.has("version")) {
                versions.put(file.getName(), menu.get("version").getAsInt());
            }
            for (JsonElement resource : menu.getAsJsonArray("resources")) {
                JsonObject entry = resource.getAsJsonObject();
                if (entry.has("name") && entry.has("version")) {
                    versions.put(entry.get("name").getAsString(), entry.get("version").getAsInt());
                }
            }
        }
        return versions;
    }

    private static JsonObject readMenu(File file) {
        if (!file.isFile() || file.length() > 1 << 20 || file.getName().endsWith(".zip")) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (json.isJsonObject() && json.getAsJsonObject().has("resources")
                    && json.getAsJsonObject().get("resources").isJsonArray()) {
                return json.getAsJsonObject();
            }
        } catch (RuntimeException | IOException e) {
            // not a menu
        }
        return null;
    }

    private String announcedMd5(File file) throws IOException {
        File record = new File(mFolder, file.getName() + ".md5");
        if (record.isFile()) {
            return new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim();
        }
        return md5(file);
    }

    /** Lower-case hex MD5 of the file. */
    public static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = Files.newInputStream(file.toPath())) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
