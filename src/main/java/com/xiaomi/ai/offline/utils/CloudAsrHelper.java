/*
 * Fetches hot-word or grammar-pattern configuration from a cloud endpoint over HTTP and hands the
 * parsed result to a callback the caller supplies. getCloudData picks the endpoint from the
 * requested result class and the environment, adds query parameters and passes on to requestData,
 * which sends an asynchronous GET with the given authorization header. The response body is parsed
 * with the shared Jackson mapper into that class. Network errors, a non-success status and parse
 * failures are reported through onError as text. The string constants give values for the action
 * and cfg_type parameters, plus three mode values.
 */
package com.xiaomi.ai.offline.utils;

import android.text.TextUtils;

import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.log.Logger;
import com.xiaomi.ai.offline.data.HotWordInfo;
import com.xiaomi.ai.offline.data.PatternInfo;
import com.xiaomi.ai.offline.log.SLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CloudAsrHelper {
    private static final String TAG = "CloudAsrHelper";
    private OkHttpClient mClient;

    /**
     * 全部类型
     **/
    public static final String TYPE_ALL = "0";
    /**
     * 词库类型
     **/
    public static final String TYPE_HOT_WORD = "1";
    /**
     * 语法类型
     **/
    public static final String TYPE_GRAMMAR = "2";

    /**
     * 返回结果hash
     **/
    public static final String ACTION_HASH = "1";
    /**
     * 返回结果data
     **/
    public static final String ACTION_DATA = "2";

    /**
     * 全集
     **/
    public static final String MODE_ALL = "0";
    /**
     * 标准大小
     **/
    public static final String MODE_STD = "1";
    /**
     * 精简大小
     **/
    public static final String MODE_NUM = "2";

    /**
     * One client per helper, with 10-second connect, read and write timeouts.
     */
    public CloudAsrHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        mClient = new OkHttpClient(builder);
    }

    /**
     * @param envType   查询环境
     * @param cls       查询到的类型
     * @param action    返回HASH还是DATA
     * @param typeClass 全部类型、词库类型、语法类型
     * @param auth      使用端授权
     * @param callback  回调
     */
    public <T> void getCloudData(int envType, Class cls, String action, String typeClass,
                                 String auth, ResultCallback<T> callback) {
        // Only HotWordInfo and PatternInfo are supported; any other class returns after a log
        // line, without calling the callback.
        String url;
        if (cls.equals(HotWordInfo.class)) {
            url = EndPoint.getCloudHotWordUrl(envType);
        } else if (PatternInfo.class.equals(cls)) {
            url = EndPoint.getCloudAsrPatternUrl(envType);
        } else {
            SLogger.i(TAG, "getCloudData: unsupported class");
            return;
        }
        SLogger.i(TAG, "getCloudData: url = " + url);
        // An empty or null authorization is reported through onError and no request is sent.
        if (TextUtils.isEmpty(auth)) {
            SLogger.e(TAG, "getCloudData: authorization is null");
            if (callback != null) {
                callback.onError("authorization is null");
            }
            return;
        }
        // Example: action ACTION_DATA ("2") with cfg_type TYPE_HOT_WORD ("1") appends
        // action=2&cfg_type=1&model_type=cellphoneoffline to the endpoint URL.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        builder.addQueryParameter("action", action);
        builder.addQueryParameter("cfg_type", typeClass);
        builder.addQueryParameter("model_type", "cellphoneoffline");
        HttpUrl httpUrl = builder.build();
        requestData(cls, httpUrl, auth, callback);
    }

    private <T> void requestData(Class cls, HttpUrl httpUrl, String auth,
                                 final ResultCallback<T> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        requestBuilder.addHeader("Authorization", auth);
        requestBuilder.get();
        Request request = requestBuilder.build();
        Call call = mClient.newCall(request);
        // enqueue returns at once; the callback methods run on an OkHttp worker thread, not the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SLogger.e(TAG, Logger.throwableToString(e));
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        // The body is mapped to cls and cast unchecked to T, so T has to match the
                        // class given to getCloudData.
                        Object obj = APIUtils.getObjectMapper().readValue(result, cls);
                        if (callback != null) {
                            callback.onSuccess((T) obj);
                        }
                    } else {
                        // For a non-success status the body text goes along with the status code,
                        // as in "get fail. code=401 ,msg=...".
                        String message = response.body().string();
                        if (callback != null) {
                            callback.onError("get fail. code="
                                    + response.code() + " ,msg=" + message);
                        }
                    }
                } catch (Exception e) {
                    SLogger.e(TAG, Logger.throwableToString(e));
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Receives the parsed object on success, or a text message on failure.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onError(String errorMessage);
    }

}
