/*
 * Fetches on-device model resource files. requestResourceData asks a config server which files
 * exist for a resource name and reports through a ResourceDownLoadListener, and the download
 * methods fetch one or several files on a background thread through OkDownLoadUtils. Every request
 * carries the headers from getHeaderMap, which hold Authorization only when a value exists. The
 * check URL sits in a static field that initEnv fills from the preview flag and an optional local
 * server setting, so requestResourceData runs initEnv before the server request. For multi-file
 * downloads the per-file results are folded into one overall success flag, result code and fail
 * reason before the caller's listener hears of completion.
 */
package com.xiaomi.ai.updatemanager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.ai.baselibrary.utils.DeviceUtils;
import com.xiaomi.ai.baselibrary.utils.OkHttpUtils;
import com.xiaomi.ai.baselibrary.utils.PackageUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.baselibrary.utils.system.SystemProperties;
import com.xiaomi.ai.updatemanager.listener.FileDownloadListener;
import com.xiaomi.ai.updatemanager.listener.ResourceDownLoadListener;
import com.xiaomi.ai.updatemanager.model.DownLoadResponse;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.MultipleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.util.AuthenticationUtils;
import com.xiaomi.ai.updatemanager.util.OkDownLoadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FileDownloadHelper {
    private static final String TAG = "AiSmartLog_FileDownloadHelper";
    /**
     * Set only by initEnv. requestResourceInfoInServer reads it as it stands, so calling that
     * method without requestResourceData first uses whatever value was set last, or null if none
     * was.
     */
    private static String URL_OF_CHECK_UPDATE;
    private static final String PRODUCTION_URL_OF_CHECK_UPDATE = "https://config.example/api/appCheckFiles";
    private static final String PRODUCTION_URL_OF_CHECK_UPDATE_JOB_SERVICE = "https://config." +
            "example/api/silenceAppCheckFiles";
    private static final String PREVIEW_URL_OF_CHECK_UPDATE = "https://config-preview" +
            ".example/api/appCheckFiles";
    private static final String PREVIEW_URL_OF_CHECK_UPDATE_JOB_SERVICE = "https://config" +
            "-preview" +
            ".example/api/silenceAppCheckFiles";
    private static final String STAGING_URL_OF_CHECK_UPDATE = "http://config-staging" +
            ".example/api/appCheckFiles";
    private static final String STAGING_URL_OF_CHECK_UPDATE_JOB_SERVICE = "http://config-staging" +
            ".example/api/silenceAppCheckFiles";

    /**
     * Read once when the class loads; true selects the preview check URL, otherwise initEnv uses
     * production.
     */
    private static final Boolean isPreviewEnvironment = SystemProperties.getBoolean("modelDownloadCloudEnvironment", false);

    public static void downLoadModelResourceFile(Context context,
                                                 MultipleFileDownloadInfo resource,
                                                 FileDownloadListener<MultipleFileDownloadInfo> listener) {
        SmartLog.i(TAG, "downLoadModelResourceFile resource = " + resource.toString());
        // Both the header lookup and the download run inside the async task, so this method
        // returns at once and the listener is called from the background work.
        ThreadUtils.getInstance().executeAsyncRun(() -> {
            OkDownLoadUtils.syncDownLoadMultipleFile(resource, getHeaderMap(context),
                    new FileDownloadListener<MultipleFileDownloadInfo>() {
                        @Override
                        public void onDownloadProcess(MultipleFileDownloadInfo progress) {
                            if (listener != null) {
                                listener.onDownloadProcess(progress);
                            }
                        }

                        @Override
                        public void onDownloadComplete(MultipleFileDownloadInfo data) {
                            SmartLog.i(TAG, "MultipleFileDownloadInfo onDownloadComplete");
                            List<SingleFileDownloadInfo> downloadFileInfoList = data.getDownloadFileInfoList();
                            List<SingleFileDownloadInfo> downloadFinishList =
                                    downloadFileInfoList
                                            .stream()
                                            .filter(DownloadResultInfo::isDownloadFinish)
                                            .collect(Collectors.toList());
                            if (downloadFinishList.size() != downloadFileInfoList.size()) {
                                return;
                            }
                            data.setDownloadFinish(true);
                            List<SingleFileDownloadInfo> downloadFailList = downloadFileInfoList
                                    .stream()
                                    .filter(item -> !item.getDownloadWhetherSuccess())
                                    .collect(Collectors.toList());
                            SmartLog.i(TAG, "download fail file number : "
                                    + downloadFailList.size());
                            data.setDownloadWhetherSuccess(downloadFailList.isEmpty());
                            // When some files failed and all of them carry result code 3, which
                            // the log counts as cancelled, the whole set gets code 3. Otherwise
                            // the cancelled ones are dropped and each remaining failure's reason
                            // is set in turn, so the last one wins. E.g. two failures, one with
                            // code 3 and one with another code, leave the second one's reason.
                            if (!data.getDownloadWhetherSuccess()) {
                                List<SingleFileDownloadInfo> cancelList =
                                        downloadFailList
                                                .stream()
                                                .filter(item -> item.getDownloadResultCode() == 3)
                                                .collect(Collectors.toList());
                                SmartLog.i(TAG, "download cancel file number : "
                                        + cancelList.size());
                                if (cancelList.size() == downloadFailList.size()) {
                                    data.setDownloadResultCode(3);
                                } else {
                                    downloadFailList.removeAll(cancelList);
                                    downloadFailList.forEach(item -> data.setDownloadFailReason(item.getDownloadFailReason()));
                                }
                            }
                            if (listener != null) {
                                listener.onDownloadComplete(data);
                            }
                        }
                    });
        });
    }

    /**
     * 获取头部参数
     *
     * @param context 上下文
     * @return 头部参数
     */
    private static Map<String, String> getHeaderMap(Context context) {
        Map<String, String> headerMap = new HashMap<>();
        AuthenticationUtils authentication = AuthenticationUtils.getInstance(context);
        String authorizationValue = authentication.getAuthorization();
        // Authorization is added only for a non-empty value; with none the map stays empty and
        // requests go without it.
        if (authorizationValue != null && !TextUtils.isEmpty(authorizationValue)) {
            headerMap.put("Authorization", authorizationValue);
        }
        return headerMap;
    }

    /**
     * Rewrites the shared check URL each time it runs. With the local server setting, everything
     * before /api/ is replaced, so the production URL becomes the given server followed by
     * /api/appCheckFiles.
     */
    private static void initEnv() {
        if (isPreviewEnvironment) {
            URL_OF_CHECK_UPDATE = PREVIEW_URL_OF_CHECK_UPDATE;
        } else {
            URL_OF_CHECK_UPDATE = PRODUCTION_URL_OF_CHECK_UPDATE;
        }
        // The setting "xaee.config.server" (e.g. http://127.0.0.1:8080) points the check at a
        // server on this machine; the path stays.
        String localServer = System.getProperty("xaee.config.server");
        if (localServer != null && !localServer.isEmpty()) {
            URL_OF_CHECK_UPDATE = localServer + URL_OF_CHECK_UPDATE.substring(URL_OF_CHECK_UPDATE.indexOf("/api/"));
        }
    }

    /**
     * 请求端侧模型资源文件信息
     *
     * @param context  上下文
     * @param listener 模型资源文件信息回调
     */
    public static void requestResourceData(Context context, String resourceName, ResourceDownLoadListener listener) {
        // initEnv must come first because requestResourceInfoInServer reads the URL it sets.
        initEnv();
        requestResourceInfoInServer(context, resourceName, listener);
    }


    /**
     * 在服务端请求模型资源信息
     *
     * @param context  上下文
     * @param listener 模型资源文件信息回调
     */
    public static void requestResourceInfoInServer(Context context, String resourceName, ResourceDownLoadListener listener) {
        SmartLog.i(TAG, "request resource info in server resource name : " + resourceName);
        // A null context, or a null or empty name, fails at once with parameterException, and no
        // request is sent.
        if (context == null || resourceName == null || TextUtils.isEmpty(resourceName)) {
            if (listener != null) {
                listener.onResourceDownLoadFail("parameterException");
            }
            return;
        }
        // This map holds the request parameters: it goes as the third argument of asyncDoPost,
        // while the Authorization map goes as the second. Its file list always holds just the one
        // requested name.
        Map<String, Object> headerMap = new HashMap<>();
        List<String> fileNames = new ArrayList<>();
        fileNames.add(resourceName);
        String packageName = context.getPackageName();
        headerMap.put("fileNames", fileNames);
        headerMap.put("appVersion", PackageUtils.getVersionCode(context, packageName));
        headerMap.put("appPackage", packageName);
        headerMap.put("deviceId", DeviceUtils.getOAIDId(context));
        headerMap.put("osVersion", Build.VERSION.INCREMENTAL);
        headerMap.put("phoneName", Build.DEVICE);
        headerMap.put("coreVersion", Build.VERSION.SDK_INT);
        String url = URL_OF_CHECK_UPDATE;
        OkHttpUtils.ResultCallback httpCallback = new OkHttpUtils.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                SmartLog.e(TAG, "fail reason is " + e.getMessage());
                if (listener != null) {
                    listener.onResourceDownLoadFail("requestException");
                }
            }

            @Override
            public void onResponse(String text) {
                SmartLog.d(TAG, "response is " + text);
                Gson gson = new Gson();
                try {
                    DownLoadResponse networkResponse = gson.fromJson(text, DownLoadResponse.class);
                    // Emptiness is checked before the code, so a reply with no data reports
                    // responseEmpty whatever its code is. Only a non-empty reply with code 200 is
                    // passed on as finished.
                    if (networkResponse == null || networkResponse.getData() == null || networkResponse.getData().size() <= 0) {
                        if (listener != null) {
                            listener.onResourceDownLoadFail("responseEmpty");
                        }
                        return;
                    }
                    if (200 == networkResponse.getCode()) {
                        if (listener != null) {
                            listener.onResourceDownLoadFinish(networkResponse.getData());
                        }
                    } else {
                        if (listener != null) {
                            listener.onResourceDownLoadFail("responseException");
                        }

                    }
                } catch (JsonSyntaxException e) {
                    if (listener != null) {
                        listener.onResourceDownLoadFail("jsonException");
                    }
                }
            }
        };
        OkHttpUtils.asyncDoPost(url, getHeaderMap(context), headerMap, httpCallback);
    }

    /**
     * 取消下载
     */
    public static void cancelDownLoad() {
        // Delegates to OkDownLoadUtils, which decides which downloads are stopped.
        OkDownLoadUtils.cancelDownLoad();
    }

    /**
     * 下载单个文件
     *
     * @param context    上下文
     * @param fileInfo   单个文件信息
     * @param downLoader 下载回调
     */
    public static void downLoadResourceDynamicListFile(Context context,
                                                       SingleFileDownloadInfo fileInfo,
                                                       FileDownloadListener downLoader) {
        // Runs on the ThreadUtils background thread like the multi-file download, but hands the
        // caller's listener straight to OkDownLoadUtils, so its results come without the folding
        // done in downLoadModelResourceFile.
        ThreadUtils.getInstance().executeAsyncRun(() ->
                OkDownLoadUtils.syncDownLoadSingleFile(fileInfo, getHeaderMap(context), downLoader));

    }
}
