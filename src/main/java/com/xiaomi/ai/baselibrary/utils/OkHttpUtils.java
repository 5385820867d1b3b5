/*
 * Sends a POST whose JSON body is a Gson-serialized map, through one shared OkHttpClient so
 * connections and threads are pooled across calls. The call is queued and returns at once. The
 * ResultCallback runs later on OkHttp's dispatcher thread, not the caller's, and gets one of
 * onResponse or onFailure.
 */
package com.xiaomi.ai.baselibrary.utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous JSON requests over OkHttp.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface ResultCallback {
        void onFailure(IOException e);

        void onResponse(String text);
    }

    private OkHttpUtils() {
    }

    /**
     * Posts the body as JSON with the given headers; the reply's text, or the failure, goes to the
     * callback. A reply other than 2xx counts as a failure.
     */
    public static void asyncDoPost(String url, Map<String, String> headers, Map<String, Object> body,
                                   ResultCallback callback) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(new Gson().toJson(body), JSON));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name; a null headers map sends
                // none.
                builder.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response, releasing its connection, on every path.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // For example a 404 reply reaches onFailure as IOException "http 404", its
                        // body unread.
                        callback.onFailure(new IOException("http " + r.code()));
                        return;
                    }
                    callback.onResponse(r.body() == null ? "" : r.body().string());
                } catch (IOException e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
