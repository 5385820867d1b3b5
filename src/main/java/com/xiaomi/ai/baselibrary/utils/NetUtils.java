/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and returns either the response body as
 * a string or only the status code. requestFromNetwork and requestCodeFromNetwork parse the URL
 * and pick the plain or TLS worker by its scheme. The workers build the connection, write params
 * as a query or a body, read the status, then read the body line by line. A caller-supplied
 * ResponseCode carries the outcome back: the HTTP status, or a local timeout or network code when
 * no status was read, and doRequestError then adds the server's error body for statuses of 400 and
 * up. Failures are logged and become an empty string or -1 instead of being thrown.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Static helpers only; nothing is cached between calls, and the only object a call shares with its
 * caller is the ResponseCode passed in.
 */
@SuppressWarnings("all")
public class NetUtils {
    /**
     * Tag used by every SmartLog call in this class.
     */
    private static final String TAG = "AiSmartLog_NetUtils";

    public static final int DEFAULT_MAX_RETRY_COUNT = 3;
    /**
     * Matches the HTTP 200 OK status.
     */
    public static final int SUCCEED_CODE = 200;

    /**
     * name() of the constant is sent as the request verb; only GET puts params in the query
     * string, every other value writes them as the request body.
     */
    public enum HttpMethod {
        GET,
        POST,
        POST_JSON,
        PUT,
        DELETE
    }

    /**
     * One query parameter for appendParamsToUrl, where the value is URL-encoded and the name is
     * appended as given.
     */
    public static class NameValuePair {
        String name;
        String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Out-parameter filled by the request methods: code holds the HTTP status once one is read,
     * otherwise one of the local codes below, and errorResult holds an exception message or the
     * server's error body.
     */
    public static class ResponseCode {
        /**
         * The local codes 2, 1 and -1 lie outside the three-digit HTTP status range, so a caller
         * can tell a transport failure from a server reply.
         */
        public static int CODE_SOCKET_TIMEOUT = 2;
        public static int CODE_NET_ERROR = 1;
        public static int CODE_NO_RESULT = -1;

        /**
         * Starts at CODE_NO_RESULT; the catch blocks replace the code only while it still holds
         * this value, so an HTTP status that was already read survives a later read failure.
         */
        int code = CODE_NO_RESULT;
        String errorResult;

        /**
         * Call before reusing an instance: a code left from an earlier request would otherwise
         * stay in place and keep the timeout or network-error code from being set. Example: an old
         * 200 followed by a connect timeout still reports 200.
         */
        public void clear() {
            code = CODE_NO_RESULT;
            errorResult = null;
        }

        @Override
        public String toString() {
            return "code = " + code + " msg = " + errorResult;
        }

        public int getCode() {
            return code;
        }

        public String getErrorResult() {
            return errorResult;
        }
    }

    /**
     * Plain-HTTP request with a timeout of -1, which leaves the connection's own default timeouts.
     */
    public static String httpRequest(Context context, String url, Map<String, String> headers, String params,
                                     HttpMethod method, boolean isJsonContentType, ResponseCode responseCode) {
        return httpRequest(context, url, headers, params, method, isJsonContentType, responseCode, -1);
    }

    /**
     * Builds the request, records the status in responseCode and returns the body with every line
     * ending in \n. Returns an empty string if no status was read. After the status is read, a
     * failure while reading the body returns the lines read so far, often none. Exceptions other
     * than the three caught types reach the caller.
     */
    public static String httpRequest(Context context, String url, Map<String, String> headers, String params,
                                     HttpMethod method, boolean isJsonContentType, ResponseCode responseCode, int timeoutInMills) {
        String result = "";
        // 建立和服务器的连接
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer result0 = null;
        try {
            // For GET, params must already be an encoded query string. It is appended after '?', a
            // null or empty params leaves the URL unchanged, and no body is written.
            if (method == HttpMethod.GET) {
                if (!TextUtils.isEmpty(params)) {
                    url += "?" + params;
                }
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setRequestMethod(method.name());
                // GET always sends the JSON Content-Type, whatever isJsonContentType says.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                // Caller headers are applied after the defaults, so a caller header of the same
                // name replaces Content-Type or user-agent.
                putHeaders(headers, conn);
                conn.setDoInput(true);
                // Timeouts apply only for positive values, and the same value is used for both
                // connect and read. Example: 5000 gives five seconds for each, while the -1 from
                // the shorter overload keeps the defaults.
                if (timeoutInMills > 0) {
                    conn.setConnectTimeout(timeoutInMills);
                    conn.setReadTimeout(timeoutInMills);
                }
            } else {
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();// HttpURLConnection
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                // Outside GET the JSON Content-Type is set only on request; without it no
                // Content-Type is set here.
                if (isJsonContentType) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream is called. The body is then always
                // written, as zero bytes when params is null.
                conn.setDoOutput(true);
                if (timeoutInMills > 0) {
                    conn.setConnectTimeout(timeoutInMills);
                    conn.setReadTimeout(timeoutInMills);
                }
                OutputStream out = conn.getOutputStream();
                // getBytes() without a charset encodes with the platform default, while the
                // response below is decoded as UTF-8.
                out.write(params == null ? "".getBytes() : params.getBytes());
                out.flush();
                out.close();
            }

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives; this is the first point where a status exists.
            int resCode = conn.getResponseCode();

            SmartLog.d(TAG, "httpsRequest: statusCode = " + resCode);


            // Stored before the body is read, so for any failure after this point the catch blocks
            // see a non-default code and keep the real HTTP status.
            if (responseCode != null) {
                responseCode.code = resCode;
            }

            // Header dump runs only when SmartLog reports debug mode, and it logs only the first
            // value of each header.
            if (SmartLog.isDebug()) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                StringBuilder sb2 = new StringBuilder();
                Iterator it = headerFields.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) ((List) entry.getValue()).get(0);
                    sb2.append("key = " + key + " value = " + value + "\n");
                }
                SmartLog.e(TAG, sb2.toString());
            }

            // The buffer is created before getInputStream, so from here on the result is a string
            // even if opening the body throws. An error status makes getInputStream throw, which
            // leaves the result empty for doRequestError.
            result0 = new StringBuffer();
            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"));
            SmartLog.d(TAG, "header: " + conn.getHeaderField("Date"));
            String lines;
            // readLine strips line terminators and each line gets one \n back. Example: a body
            // "ok" with no trailing newline returns "ok\n".
            while ((lines = reader.readLine()) != null) {
                result0.append(lines).append("\n");
            }
            reader.close();
        } catch (SocketTimeoutException e) {
            SmartLog.e(TAG, "SocketTimeoutException", e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_SOCKET_TIMEOUT : responseCode.code;
            }
        } catch (IOException e) {
            SmartLog.e(TAG, "IOException: " + e.toString(), e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_NET_ERROR : responseCode.code;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            SmartLog.e(TAG, "Request ArrayIndexOutOfBoundsException: " + e.toString(), e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_NET_ERROR : responseCode.code;
            }
        } finally {
            // Closes the reader on every path; the connection is still used afterwards by
            // doRequestError for its error stream.
            closeQuietly(reader);
        }
        // result0 is null only when the failure came before the buffer was created, so the result
        // stays the empty string.
        if (result0 != null) {
            result = result0.toString();
        }
        // Runs after success and failure alike; it acts only when the recorded code is 400 or
        // more.
        doRequestError(responseCode, result, conn);
        return result;
    }

    /**
     * HTTPS request with default timeouts. The URL must use the https scheme, because the opened
     * connection is cast to HttpsURLConnection and a failed cast throws ClassCastException, which
     * is not caught.
     */
    public static String httpsRequest(Context context, String url, Map<String, String> headers, String params,
                                      HttpMethod method, boolean isJsonContentType, ResponseCode responseCode) {
        return httpsRequest(context, url, headers, params, method, isJsonContentType, responseCode, -1);
    }

    /**
     * Same flow as the plain-HTTP worker: query or body, status into responseCode, UTF-8 body
     * lines, then error-body recovery. Only the connection type and the debug check differ.
     */
    public static String httpsRequest(Context context, String url, Map<String, String> headers, String params,
                                      HttpMethod method, boolean isJsonContentType, ResponseCode responseCode, int timeoutInMills) {
        String result = "";
        // 建立和服务器的连接
        HttpsURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer result0 = null;
        try {
            if (method == HttpMethod.GET) {
                if (!TextUtils.isEmpty(params)) {
                    url += "?" + params;
                }
                URL httpsUrl = new URL(url);
                // No socket factory or hostname verifier is set, so the connection uses the
                // platform defaults for TLS.
                conn = (HttpsURLConnection) httpsUrl.openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
                if (timeoutInMills > 0) {
                    conn.setConnectTimeout(timeoutInMills);
                    conn.setReadTimeout(timeoutInMills);
                }
            } else {
                URL httpsUrl = new URL(url);
                conn = (HttpsURLConnection) httpsUrl.openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                if (isJsonContentType) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                if (timeoutInMills > 0) {
                    conn.setConnectTimeout(timeoutInMills);
                    conn.setReadTimeout(timeoutInMills);
                }
                OutputStream out = conn.getOutputStream();
                out.write(params == null ? "".getBytes() : params.getBytes());
                out.flush();
                out.close();
            }

            // As in the plain-HTTP worker, the status is read here and stored before the body, so
            // later failures keep it.
            int resCode = conn.getResponseCode();

            SmartLog.d(TAG, "httpsRequest: statusCode = " + resCode);


            if (responseCode != null) {
                responseCode.code = resCode;
            }

            // Reads SmartLog's static debug field directly to decide on the header dump.
            if (SmartLog.sDebug) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                StringBuilder sb2 = new StringBuilder();
                Iterator it = headerFields.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) ((List) entry.getValue()).get(0);
                    sb2.append("key = " + key + " value = " + value + "\n");
                }
                SmartLog.e(TAG, sb2.toString());
            }

            // Created before the body is opened, so an error status still yields an empty string
            // rather than nothing.
            result0 = new StringBuffer();
            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"));
            SmartLog.d(TAG, "header: " + conn.getHeaderField("Date"));
            String lines;
            while ((lines = reader.readLine()) != null) {
                result0.append(lines).append("\n");
            }
            reader.close();
        } catch (SocketTimeoutException e) {
            SmartLog.e(TAG, "SocketTimeoutException", e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_SOCKET_TIMEOUT : responseCode.code;
            }
        } catch (IOException e) {
            SmartLog.e(TAG, "IOException: " + e.toString(), e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_NET_ERROR : responseCode.code;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            SmartLog.e(TAG, "Request ArrayIndexOutOfBoundsException: " + e.toString(), e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_NET_ERROR : responseCode.code;
            }
        } finally {
            closeQuietly(reader);
        }
        if (result0 != null) {
            result = result0.toString();
        }
        // Error-body recovery, as in the plain-HTTP worker.
        doRequestError(responseCode, result, conn);
        return result;
    }

    /**
     * Closes a reader that may be null or already closed, and logs any failure instead of
     * throwing, so cleanup in finally cannot replace the request's own outcome.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                SmartLog.e(TAG, "close reader: " + e.toString(), e);
            }
        }
    }

    /**
     * Fills errorResult with the server's error body when the status is 400 or more and no normal
     * body was returned. Example: for a 404, getInputStream threw and left the content empty, so
     * the error-stream text, each line ending in \n, replaces the exception message. A null
     * responseCode, a local code (1, 2, -1) or a non-empty content changes nothing.
     */
    private static void doRequestError(ResponseCode responseCode, String content, HttpURLConnection conn) {
        if (responseCode != null && responseCode.getCode() >= 400) {
            // 发生如404的错误时
            StringBuffer sbf = new StringBuffer();
            InputStream is = null;
            // getErrorStream returns null when the server sent no error body; the check below
            // covers that case.
            if (conn != null) {
                is = conn.getErrorStream();
            }
            try {
                // A non-empty content means the normal body was readable, so errorResult keeps
                // whatever the request set.
                if (TextUtils.isEmpty(content) && is != null) {
                    BufferedReader br2 = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String temp;
                    while ((temp = br2.readLine()) != null) {
                        sbf.append(temp).append("\n");
                    }
                    br2.close();
                    // Set only after the whole stream is read; an IOException partway through
                    // leaves the earlier errorResult in place.
                    responseCode.errorResult = sbf.toString();
                }
            } catch (IOException e2) {
                SmartLog.e(TAG, "errorStream: " + e2.toString(), e2);
            } finally {
                // The error stream is closed on every path, including when it was fetched but not
                // read.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the request only to learn its status and returns it, or -1 when the URL or the
     * connection fails. Unlike httpRequest it applies no timeout, reads no body and disconnects in
     * finally.
     */
    private static int httpRequestCode(Context context, String url, Map<String, String> headers, String params, HttpMethod method) {
        int responseCode = -1;
        HttpURLConnection conn = null;
        try {
            if (method == HttpMethod.GET) {
                if (!TextUtils.isEmpty(params)) {
                    url += "?" + params;
                }
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
            } else {
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();// HttpURLConnection
                // Every non-GET method value is sent as POST here, always with the JSON
                // Content-Type.
                conn.setRequestMethod(HttpMethod.POST.name());
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();

                out.write(params == null ? "".getBytes() : params.getBytes());
                out.flush();
                out.close();
            }
            // Only the status line is read; no body is consumed before the disconnect.
            responseCode = conn.getResponseCode();
            SmartLog.d(TAG, "httpRequestCode: " + responseCode);
        } catch (IOException e) {
            SmartLog.e(TAG, "httpRequestCode IOException: ", e);
        } finally {
            conn.disconnect();
        }
        return responseCode;
    }

    /**
     * HTTPS status-only request: non-GET is sent as POST, and the JSON Content-Type depends on
     * isJsonContentType, which requestCodeFromNetwork passes as false.
     */
    private static int httpsRequestCode(Context context, String url, Map<String, String> headers, String params,
                                        HttpMethod method, boolean isJsonContentType) {
        int responseCode = -1;
        HttpsURLConnection conn = null;
        try {
            if (method == HttpMethod.GET) {
                if (!TextUtils.isEmpty(params)) {
                    url += "?" + params;
                }
                URL httpsUrl = new URL(url);
                conn = (HttpsURLConnection) httpsUrl.openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
            } else {
                URL httpsUrl = new URL(url);
                conn = (HttpsURLConnection) httpsUrl.openConnection();
                conn.setRequestMethod(HttpMethod.POST.name());
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                if (isJsonContentType) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                conn.setRequestProperty("user-agent", DeviceUtils.getVoiceAssistUserAgent(context));
                putHeaders(headers, conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();

                out.write(params == null ? "".getBytes() : params.getBytes());
                out.flush();
                out.close();
            }
            responseCode = conn.getResponseCode();
            SmartLog.d(TAG, "httpsRequestCode: " + responseCode);
        } catch (IOException e) {
            SmartLog.e(TAG, "httpsRequestCode IOException: ", e);
        } finally {
            conn.disconnect();
        }
        return responseCode;
    }

    /**
     * Copies each caller header with setRequestProperty, so it replaces any value of the same name
     * set earlier; a null or empty map adds nothing. Must run before the connection is opened for
     * writing or reading.
     */
    protected static void putHeaders(Map<String, String> headers, HttpURLConnection conn) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Joins map entries into key=value pairs separated by '&', without URL encoding, in the map's
     * iteration order. Example: {a=1, b=2} builds "a=1&b=2&", and the trailing '&' is cut to give
     * "a=1&b=2". A null or empty map gives an empty string.
     */
    public static String buildParam(Map<String, String> headers) {
        String params = "";
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                params += entry.getKey() + "=" + entry.getValue() + "&";
            }
            // Drops the single trailing '&' that the loop always leaves.
            params = params.substring(0, params.length() - 1);
            return params;
        }
        return "";
    }

    public static String appendParamsToUrl(String origin, List<NameValuePair> params)
            throws IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        Objects.requireNonNull(origin, "origin is not allowed null");
        StringBuilder newResult = new StringBuilder(origin);
        int index = origin.indexOf("?");
        if (index < 0) {
            newResult.append("?");
        } else if (index != origin.length() - 1) {
            newResult.append("&");
        }
        // '&' goes only between pairs, so no trailing separator is produced.
        for (int i = 0; i < params.size(); i++) {
            if (i != 0) {
                newResult.append("&");
            }
            String key = params.get(i).getName();
            String value = params.get(i).getValue();
            newResult.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        return newResult.toString();
    }

    /**
     * Shortcut with no ResponseCode; the JSON content type is inferred from params.
     */
    public static String requestFromNetwork(Context context, String url, Map<String, String> headers, String params,
                                            HttpMethod method) {
        return requestFromNetwork(context, url, headers, params, method, null);
    }

    /**
     * Turns the map into a key=value string with buildParam and sends it as params, with no extra
     * headers and no JSON Content-Type. For GET the string becomes the query, otherwise the body.
     */
    public static String requestFromNetwork(Context context, String url, Map<String, String> headers, HttpMethod method) {
        return requestFromNetwork(context, url, null, buildParam(headers), method, false, null);
    }

    public static String requestFromNetwork(Context context, String url, Map<String, String> headers, String params,
                                            HttpMethod method, ResponseCode responseCode) {
        return requestFromNetwork(context, url, headers, params, method, responseCode, -1);
    }

    /**
     * Infers the JSON Content-Type: params that parse as a JSON object set it, and anything that
     * fails to parse, such as a JSON array or "a=1", leaves it unset. Example: {"a":1} sent with
     * PUT carries application/json.
     */
    public static String requestFromNetwork(Context context, String url, Map<String, String> headers, String params,
                                            HttpMethod method, ResponseCode responseCode, int timeoutInMills) {
        boolean isJsonType = false;
        try {
            // Parsed only as a test; the object is discarded, and any exception just means the
            // params are not a JSON object.
            new JSONObject(params);
            isJsonType = true;
        } catch (Exception e) {
        }
        return requestFromNetwork(context, url, headers, params, method, isJsonType, responseCode, timeoutInMills);
    }

    public static String requestFromNetwork(Context context, String url, Map<String, String> headers, String params,
                                            HttpMethod method, boolean isJsonContentType, ResponseCode responseCode) {
        return requestFromNetwork(context, url, headers, params, method, isJsonContentType, responseCode, -1);
    }

    /**
     * Dispatches on the URL's scheme to the HTTPS or HTTP worker and passes every option through.
     * A malformed URL, or a scheme other than http or https, returns an empty string without
     * sending anything and leaves responseCode unchanged.
     */
    public static String requestFromNetwork(Context context, String url, Map<String, String> headers, String params,
                                            HttpMethod method, boolean isJsonContentType, ResponseCode responseCode, int timeoutInMills) {
        String result = "";
        SmartLog.e(TAG, "response=" + responseCode);
        try {
            URL httpUrl = new URL(url);
            String protocol = httpUrl.getProtocol();
            // Lower-casing makes the scheme match case-insensitive.
            if ("https".equals(protocol.toLowerCase())) {
                result = httpsRequest(context, url, headers, params, method, isJsonContentType, responseCode, timeoutInMills);
            } else if ("http".equals(protocol.toLowerCase())) {
                result = httpRequest(context, url, headers, params, method, isJsonContentType, responseCode, timeoutInMills);
            }
        } catch (MalformedURLException e) {
            SmartLog.e(TAG, "MalformedURLException: " + e.toString(), e);
        }
        return result;
    }


    /**
     * Status-only dispatch by scheme. Returns -1 for a malformed URL, an unsupported scheme or a
     * failed request. HTTPS non-GET requests carry no JSON Content-Type here, while HTTP ones
     * always do.
     */
    public static int requestCodeFromNetwork(Context context, String url, Map<String, String> headers, String params, HttpMethod method) {
        int responseCode = -1;
        try {
            URL httpUrl = new URL(url);
            String protocol = httpUrl.getProtocol();
            if ("https".equals(protocol.toLowerCase())) {
                responseCode = httpsRequestCode(context, url, headers, params, method, false);
            } else if ("http".equals(protocol.toLowerCase())) {
                responseCode = httpRequestCode(context, url, headers, params, method);
            }
        } catch (MalformedURLException e) {
            SmartLog.e(TAG, "MalformedURLException: " + e.toString(), e);
        }
        return responseCode;
    }

    /**
     * HTTPS worker that takes the user agent string directly, so it needs no Context. It never
     * sets timeouts. Status recording, body reading, failure codes and error-body recovery match
     * the Context-based HTTPS worker.
     */
    public static String httpsRequest(String url, Map<String, String> headers, String params,
                                      HttpMethod method, boolean isJsonContentType, ResponseCode responseCode, String voiceAssistUserAgent) {
        String result = "";
        // 建立和服务器的连接
        HttpsURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer result0 = null;
        try {
            if (method == HttpMethod.GET) {
                if (!TextUtils.isEmpty(params)) {
                    url += "?" + params;
                }
                URL httpsUrl = new URL(url);
                conn = (HttpsURLConnection) httpsUrl.openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The agent is set under both header spellings, before the caller headers, which
                // can still override it.
                conn.setRequestProperty("user-agent", voiceAssistUserAgent);
                conn.setRequestProperty("User-Agent", voiceAssistUserAgent);
                putHeaders(headers, conn);
                conn.setDoInput(true);
            } else {
                URL httpsUrl = new URL(url);
                conn = (HttpsURLConnection) httpsUrl.openConnection();
                conn.setRequestMethod(method.name());
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                if (isJsonContentType) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                conn.setRequestProperty("user-agent", voiceAssistUserAgent);
                conn.setRequestProperty("User-Agent", voiceAssistUserAgent);
                putHeaders(headers, conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(params == null ? "".getBytes() : params.getBytes());
                out.flush();
                out.close();
            }

            // The status is stored before the body is read, as in the other workers, so a later
            // failure keeps the real HTTP status.
            int resCode = conn.getResponseCode();

            SmartLog.d(TAG, "httpsRequest: statusCode = " + resCode);


            if (responseCode != null) {
                responseCode.code = resCode;
            }

            // Header dump runs only in SmartLog debug mode, logging the first value of each
            // header.
            if (SmartLog.isDebug()) {
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                StringBuilder sb2 = new StringBuilder();
                Iterator it = headerFields.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) ((List) entry.getValue()).get(0);
                    sb2.append("key = " + key + " value = " + value + "\n");
                }
                SmartLog.e(TAG, sb2.toString());
            }

            // Created before the body is opened, so an error status returns an empty string and
            // leaves recovery to doRequestError.
            result0 = new StringBuffer();
            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"));
            SmartLog.d(TAG, "header: " + conn.getHeaderField("Date"));
            String lines;
            while ((lines = reader.readLine()) != null) {
                result0.append(lines).append("\n");
            }
            reader.close();
        } catch (SocketTimeoutException e) {
            SmartLog.e(TAG, "SocketTimeoutException", e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_SOCKET_TIMEOUT : responseCode.code;
            }
        } catch (IOException e) {
            SmartLog.e(TAG, "IOException: " + e.toString(), e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_NET_ERROR : responseCode.code;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            SmartLog.e(TAG, "Request ArrayIndexOutOfBoundsException: " + e.toString(), e);
            if (responseCode != null) {
                responseCode.errorResult = e.getMessage();
                responseCode.code = responseCode.code == ResponseCode.CODE_NO_RESULT ? ResponseCode.CODE_NET_ERROR : responseCode.code;
            }
        } finally {
            closeQuietly(reader);
        }
        if (result0 != null) {
            result = result0.toString();
        }
        // Replaces errorResult with the server's error body when the status is 400 or more and no
        // normal body was read.
        doRequestError(responseCode, result, conn);
        return result;
    }

}
