/*
 * Keeps a downloaded menu file, and the resource files it lists, in step with a server by filling
 * in the overridden hooks of BaseDownloadManager. A Wi-Fi connection listener checks five
 * conditions: the CTAUtils state, a system network flag, whether ModelDownloadManager reports a
 * model, a user-delete flag and the elapsed sync interval. It then either starts an update check
 * or only stamps the sync time. When the menu arrives, dealWithMenuFileContent parses it with
 * Gson, writes its switches to a global setting and to preferences, and queues the listed
 * resources. dealWithOtherOperationsAfterDownload then records versions and paths and sends
 * tracking events. Shared state is mDownLoadState guarded by mLock, plus values in the
 * "function_intervention" preference store.
 */
package com.xiaomi.xaee.downloadManager;

import android.content.Context;
import android.os.Message;
import android.provider.Settings;

import com.google.gson.Gson;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityFunctionControlDownload;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityFunctionControlMenuDownload;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityFunctionControlTrigger;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityModelDelete;
import com.xiaomi.ai.baselibrary.utils.FileUtils;
import com.xiaomi.ai.baselibrary.utils.NetworkConnectListenerUtils;
import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.baselibrary.utils.system.SystemProperties;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.FunctionControlBean;
import com.xiaomi.ai.updatemanager.model.ModelData;
import com.xiaomi.ai.updatemanager.model.MultipleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.model.ResourceData;
import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.util.CommonUtils;
import com.xiaomi.xaee.util.CTAUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * 功能干预模型下载
 */
public final class FunctionControlDownloadManager extends BaseDownloadManager {
    private static final String TAG = "AiSmartLog_FunctionControlDownloadManager";

    /**
     * Singleton instance; volatile so that the double-checked lock in getInstance hands other
     * threads a fully built object.
     */
    private static volatile FunctionControlDownloadManager mInstance;

    /**
     * Runs once per process through getInstance. It sets the storage directory and menu file name
     * that every path lookup here uses, registers the Wi-Fi listener and network callback, and
     * schedules the periodic job.
     */
    private FunctionControlDownloadManager(Context context) {
        super(context);
        // Subdirectory under mResourceDownloadDir; deleteModelFiles removes it as a whole.
        this.mStorageDirectory = "functionControlDirectory";
        this.mMenuFileName = "xaee_function_switch";
        NetworkConnectListenerUtils.getInstance()
                .registerWifiConnectNotificationListener(() -> {
                    SmartLog.i(TAG, "onWifiConnectNotification");
                    long synchronizationTime;
                    if (SmartLog.isDebug()) {
                        // Minimum gap between syncs is 10 min (600,000 ms) in debug builds and 6 h
                        // (21,600,000 ms) otherwise.
                        synchronizationTime = 10L * 60 * 1000;
                    } else {
                        synchronizationTime = 6L * 60 * 60 * 1000;
                    }
                    SmartLog.i(TAG, "synchronizationTime : " + synchronizationTime);

                    // The state lookup is asynchronous. handleAsync runs on the shared executor
                    // and turns both a normal result and an exception into a Boolean for
                    // checkUpdateOnWifi.
                    CTAUtils.getLittleLoveSchoolmateCTAState(mContext)
                            .handleAsync((whetherAgree, e) -> {
                                        boolean whetherNeedUpdate;
                                        if (e != null) {
                                            e.printStackTrace();
                                            // A failed lookup counts as no update and sends no
                                            // tracking event, but checkUpdateOnWifi still stamps
                                            // the sync time.
                                            whetherNeedUpdate = false;
                                        } else {
                                            // 小爱cta相关
                                            SmartLog.i(TAG, "xiaoai cta whether agree : " + whetherAgree);

                                            // 安全中心cta相关
                                            boolean allowConnNet = SystemProperties.getBoolean("persist.sys.sc_allow_conn", false);
                                            SmartLog.i(TAG, "security center whether allow connect network : " + allowConnNet);

                                            boolean modelWhetherExist = ModelDownloadManager.getInstance(mContext)
                                                    .modelWhetherExist();
                                            SmartLog.i(TAG, "model whether exist : " + modelWhetherExist);

                                            boolean whetherUserActivelyDeleteModel = PreferenceUtils.getBooleanValue(mContext, "whether_user_actively_delete_model", false);
                                            SmartLog.i(TAG, "whether user actively delete model : " + whetherUserActivelyDeleteModel);

                                            // The default of -1 means no sync has happened yet;
                                            // the current time minus -1 exceeds either interval,
                                            // so the first check after install or after a delete
                                            // passes the time test.
                                            long lastSynchronizationTime = PreferenceUtils.getLongValue(mContext, "last_synchronization_function_control_time", -1L);
                                            boolean whetherMeetSynchronizationTime = System.currentTimeMillis() - lastSynchronizationTime > synchronizationTime;
                                            SmartLog.i(TAG, "whether meet synchronization time : " + whetherMeetSynchronizationTime);

                                            // All five conditions must hold. For example, in a
                                            // release build a sync 2 h ago fails only the time
                                            // check, and that alone blocks the update.
                                            whetherNeedUpdate = whetherAgree && allowConnNet && modelWhetherExist && !whetherUserActivelyDeleteModel && whetherMeetSynchronizationTime;

                                            //埋点
                                            EntityFunctionControlTrigger entityFunctionControlTrigger = new EntityFunctionControlTrigger();
                                            entityFunctionControlTrigger.setDownloadWay("wifiConnection");
                                            entityFunctionControlTrigger.setDownloadNetwork(getNetworkType().name());
                                            if (whetherNeedUpdate) {
                                                entityFunctionControlTrigger.setWhetherNeedUpdate("true");
                                            } else {
                                                entityFunctionControlTrigger.setWhetherNeedUpdate("false");
                                                // Each failing check overwrites the reason, so only
                                                // the last failing one in this order is reported: 9
                                                // outranks 4, 7, 8 and 1. With the state refused and
                                                // the interval not met, the event carries 9.
                                                if (!whetherAgree) {
                                                    entityFunctionControlTrigger.setReason("1");
                                                }
                                                if (!allowConnNet) {
                                                    entityFunctionControlTrigger.setReason("8");
                                                }
                                                if (!modelWhetherExist) {
                                                    entityFunctionControlTrigger.setReason("7");
                                                }
                                                if (whetherUserActivelyDeleteModel) {
                                                    entityFunctionControlTrigger.setReason("4");
                                                }
                                                if (!whetherMeetSynchronizationTime) {
                                                    entityFunctionControlTrigger.setReason("9");
                                                }
                                            }
                                            entityFunctionControlTrigger.track(mContext);
                                        }

                                        return whetherNeedUpdate;
                                    },
                                    ThreadUtils.getInstance().getExecutors())
                            .thenAccept(this::checkUpdateOnWifi);
                });
        NetworkConnectListenerUtils.getInstance().registerNetworkCallback(mContext, NetworkConnectListenerUtils.NetworkCallbackType.WIFI);
        setJobScheduler(18893102);
    }

    /**
     * Only the context from the first call is kept; later callers get the same instance whatever
     * context they pass.
     */
    public static FunctionControlDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FunctionControlDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new FunctionControlDownloadManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Receives the verdict from the Wi-Fi listener. On true it starts the update check tagged
     * "wifiConnection". On false it still stamps the sync time, so the next attempt waits a full
     * interval.
     */
    private void checkUpdateOnWifi(Boolean whetherCanUpdate) {
        if (whetherCanUpdate) {
            checkModelWhetherNeedUpdate("wifiConnection");
        } else {
            SmartLog.i(TAG, "condition not met！");
            updateSynchronizationTime();
        }
    }

    /**
     * Refuses while mDownLoadState is 1 or 2, which the log describes as downloading or checking
     * for updates, and tracks a failed delete. Otherwise it deletes on a worker thread. The state
     * test runs under mLock, the same lock dealWithUpdateResult holds when it sets state 1.
     */
    public final void deleteAllFunctionControlModelData() {
        SmartLog.i(TAG, "deleteFunctionControlModelData");
        synchronized (mLock) {
            if (mDownLoadState == 1 || mDownLoadState == 2) {
                SmartLog.i(TAG, "function control model be being download or check update，cannot be delete!");
                new EntityModelDelete("function_control", "false").track(mContext);
            } else {
                ThreadUtils.getInstance().executeAsyncRun(this::deleteModelFiles);
            }
        }
    }

    /**
     * Collects model names from both the New and Old menus before the directory is deleted, while
     * the menu files can still be read. These lists drive removeModelInfo after the delete.
     */
    private void deleteModelFiles() {
        final List<String> newAllModelName = getAllModelName("New");
        final List<String> oldAllModelName = getAllModelName("Old");
        final File parentFile = new File(mResourceDownloadDir, mStorageDirectory);
        if (!parentFile.exists()) {
            SmartLog.i(TAG, "model parent file not exist");
            new EntityModelDelete("function_control", "false").track(mContext);
        } else {
            // Preference records are cleared only when the delete succeeds. A failed delete leaves
            // the version and path records in place.
            boolean deleteFileResult = FileUtils.delete(parentFile);
            SmartLog.i(TAG, "delete model whether success : " + deleteFileResult);
            new EntityModelDelete("function_control", String.valueOf(deleteFileResult)).track(mContext);

            if (deleteFileResult) {
                // The menu file's own version and path records are cleared too, in both the New
                // and Old slots.
                removeModelVersion(mMenuFileName, "New");
                removeModelVersion(mMenuFileName, "Old");
                removeModelStoragePath(mMenuFileName, "New");
                removeModelStoragePath(mMenuFileName, "Old");

                // Removing the sync stamp brings back the -1 default, so the next Wi-Fi check
                // passes the interval test.
                PreferenceUtils.removeValue(mContext, "last_synchronization_function_control_time");
                PreferenceUtils.removeValue(mContext, "last_update_function_control_time");

                // Drops every value in the "function_intervention" store. This includes the switch
                // string, the audio number, the per-file versions and the function-to-path entries
                // written elsewhere in this class.
                PreferenceUtils.clearPreference(mContext, "function_intervention");

                newAllModelName.forEach(this::removeModelInfo);
                oldAllModelName.forEach(this::removeModelInfo);
            }
        }
    }

    /**
     * Called with the New menu on disk. It parses the menu, applies its switches, then decides
     * which resources to fetch. A missing menu, a failed read or an empty resource list each end
     * in downLoadFail(true, 7).
     */
    @Override
    protected final void dealWithMenuFileContent() {
        try {
            FunctionControlBean functionControlBean = readMenuFileContent("New");
            if (functionControlBean == null) {
                downLoadFail(true, 7);
            } else {
                // 首先更新功能干预部分信息
                boolean controlSwitch = functionControlBean.isControlSwitch();
                boolean rejectionSwitch = functionControlBean.isRejectionSwitch();
                boolean eosSwitch = functionControlBean.isEosSwitch();

                //功能干预信息组合
                String functionSwitch = (controlSwitch ? "1" : "0") + ":" + (rejectionSwitch ? "1" : "0") + ":" + (eosSwitch ? "1" : "0");
                int xiaoaiOnlineAudioNumber = functionControlBean.getAudioNumber();

                SmartLog.i(TAG, "function control switch : " + functionSwitch);
                SmartLog.i(TAG, "audio number : " + xiaoaiOnlineAudioNumber);

                // 更新系统总开关
                Settings.Global.putInt(mContext.getContentResolver(), "edge_switch_enable", controlSwitch ? 1 : 0);

                // The global setting is written on the calling thread, while these two preference
                // writes go to a worker. A reader can therefore briefly see the setting updated
                // before the preferences.
                ThreadUtils.getInstance().executeAsyncRun(() -> {
                    // 更新功能干预值
                    PreferenceUtils.setStringValue(mContext, "function_intervention", "xiaoai_edge_switch", functionSwitch);
                    PreferenceUtils.setIntValue(mContext, "function_intervention", "xiaoai_audio_number", xiaoaiOnlineAudioNumber);
                });

                List<ResourceData> resources = functionControlBean.getResources();
                if (resources == null || resources.isEmpty()) {
                    downLoadFail(true, 7);
                } else {
                    // mResourceList is reused across runs and cleared here, so entries from an
                    // earlier menu are not queued again.
                    mResourceList.clear();
                    for (ResourceData resourceData : resources) {
                        String name = resourceData.getName();
                        String function = resourceData.getFunction();
                        int version = resourceData.getVersion();
                        // 如果是更新nlp文件，则确认nlp文件版本是否真的需要更新
                        if (name.equalsIgnoreCase("nlp_cache.zip")) {
                            // nlp_cache.zip (matched ignoring case) is queued only when the menu
                            // offers a newer version than SpeechConfig reports. Menu 6 over
                            // current 5 is kept; 5 over 5 is skipped.
                            if (version <= SpeechConfig.FEATURE.getNlpCacheVersion()) {
                                continue;
                            }
                        }
                        // Each queued entry carries the resource's function, its version and the
                        // version of the menu it came from.
                        ModelData modelData = new ModelData(name);
                        modelData.setFunction(function);
                        modelData.setMenuModelVersion(version);
                        modelData.setMenuVersion(functionControlBean.getVersion());
                        mResourceList.add(modelData);
                    }

                    // 如果最终不需要下载文件
                    if (mResourceList.size() == 0) {
                        // With nothing to fetch, the menu still counts as applied. Its version is
                        // saved, and the New version and path are copied into the Old slots.
                        saveModelVersion(mMenuFileName, functionControlBean.getVersion());

                        saveOldModelStorageVersion(mMenuFileName, getNewModelVersionByName(mMenuFileName));
                        saveOldModelStoragePath(mMenuFileName, getNewModelPathByName(mMenuFileName));

                        // Marks the run finished with state 3 and stamps both the sync and
                        // last-update times.
                        mDownLoadState = 3;
                        updateSynchronizationTime();
                        updateLastUpdateTime();
                    } else {
                        //下载模型文件
                        Message message = Message.obtain();
                        message.obj = mResourceList;
                        message.arg1 = 1;
                        message.what = 0;
                        downloadManagerHandler.sendMessage(message);
                    }
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            downLoadFail(true, 7);
        }
    }

    /**
     * On a positive check, starts the menu download only if checkWhetherCanDownload allows it. It
     * sets state 1 and records the network type inside mLock, so deleteAllFunctionControlModelData
     * sees the busy state. A negative result only stamps the sync time.
     */
    @Override
    protected final void dealWithUpdateResult(boolean canUpdate) {
        if (canUpdate) {
            SmartLog.i(TAG, "startDownloadFunctionControlFile");
            synchronized (mLock) {
                if (checkWhetherCanDownload()) {
                    mDownLoadState = 1;
                    mLastNetworkType = getNetworkType();
                    Message message = Message.obtain();
                    message.obj = mMenuFileName;
                    message.arg1 = 0;
                    message.what = 0;
                    downloadManagerHandler.sendMessage(message);
                }
            }
        } else {
            updateSynchronizationTime();
        }
    }

    @Override
    protected final void dealWithDownloadProgress(int progress) {
    }

    /**
     * Finishes a batch of model file downloads; a null isAllSuccess counts as success. On success
     * it saves the menu version and each file's version and path, runs the copy, cleanup and
     * completion steps in that order, then reschedules the job. Every failure path records reason
     * 7, and a single tracking event sums up the batch either way.
     */
    @Override
    protected final void dealWithOtherOperationsAfterDownload(List<SingleFileDownloadInfo> singleFileDownloadInfoList, Boolean isAllSuccess, int retryCount) {
        String menuDownloadFailureReason = "";
        MultipleFileDownloadInfo downloadResultInfo = new MultipleFileDownloadInfo();
        //模型下载信息
        downloadResultInfo.setDownloadFileInfoList(singleFileDownloadInfoList);
        //重试次数
        downloadResultInfo.setRetryCount(retryCount);

        if (isAllSuccess == null || isAllSuccess) {
            try {
                FunctionControlBean functionControlBean = readMenuFileContent("New");
                if (functionControlBean == null) {
                    downLoadFail(true, 7);
                    menuDownloadFailureReason = String.valueOf(7);
                    downloadResultInfo.setDownloadWhetherSuccess(false);
                } else {
                    // This version comes from the menu file just downloaded, not from the stored
                    // records.
                    int version = functionControlBean.getVersion();
                    //设置menu文件版本到sp
                    saveModelVersion(mMenuFileName, version);

                    // 保存文件版本
                    singleFileDownloadInfoList.forEach(this::saveModelInfo);

                    copyOldModelToNewPathByThread();

                    deleteOldModelData();

                    downloadComplete();

                    setJobScheduler(18893102);
                    downloadResultInfo.setDownloadWhetherSuccess(true);
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                downLoadFail(true, 7);
                menuDownloadFailureReason = String.valueOf(7);
                downloadResultInfo.setDownloadWhetherSuccess(false);
            }
        } else {
            downLoadFail(true, 7);
            menuDownloadFailureReason = String.valueOf(7);
            downloadResultInfo.setDownloadWhetherSuccess(false);
        }
        //目录和模型文件下载完成后统一埋点
        dealWithDownloadOneTrack(downloadResultInfo, menuDownloadFailureReason);

    }

    /**
     * Sends one of two tracking events. A single-file result is the menu download and includes the
     * raw menu JSON; a multiple-file result covers the model files. Versions are sent as
     * "server;local" strings, so server 12 with menu 11 gives "12;11".
     */
    @Override
    protected final void dealWithDownloadOneTrack(DownloadResultInfo downloadResultInfo, String menuFailReason) {
        if (downloadResultInfo instanceof SingleFileDownloadInfo) {
            EntityFunctionControlMenuDownload entityFunctionControlMenuDownload = new EntityFunctionControlMenuDownload();
            entityFunctionControlMenuDownload.setDownloadWay(mModelDownloadWay);
            entityFunctionControlMenuDownload.setDownloadNetwork(getNetworkType().name());

            String functionControlMenuContent = "";
            SmartLog.i(TAG, "getMenuFileContentToJson");
            try {
                // Reads the New menu as raw text on the shared executor and blocks until done. A
                // missing file or a failed wait leaves the content empty.
                functionControlMenuContent = CompletableFuture.supplyAsync(() -> {
                    String filePath = getModelStoragePath(mMenuFileName, "New");
                    SmartLog.i(TAG, "file path : " + filePath);
                    File menuFile = new File(filePath, mMenuFileName);
                    String contentJson = "";
                    if (menuFile.exists()) {
                        contentJson = CommonUtils.readFile(menuFile);
                    } else {
                        SmartLog.i(TAG, "file is not exists!");
                    }
                    return contentJson;
                }, ThreadUtils.getInstance().getExecutors()).get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            entityFunctionControlMenuDownload.setFunctionControlMenuContent(functionControlMenuContent);
            boolean menuDownloadResult = downloadResultInfo.getDownloadWhetherSuccess();
            entityFunctionControlMenuDownload.setFunctionDownloadMenuVersion(((SingleFileDownloadInfo) downloadResultInfo).getFileServiceVersion() + ";" + getMenuFileVersion());
            entityFunctionControlMenuDownload.setMenuDownloadResult(menuDownloadResult ? "true" : "false");
            entityFunctionControlMenuDownload.setDownloadRetryCount(downloadResultInfo.getRetryCount());
            entityFunctionControlMenuDownload.setMenuDownloadFailReason(menuFailReason);
            //目录文件下载完成后埋点
            entityFunctionControlMenuDownload.track(mContext);
        } else if (downloadResultInfo instanceof MultipleFileDownloadInfo) {
            String downloadFunctionControlMenuVersion = "";
            try {
                // Runs on the common ForkJoinPool, because no executor is passed here.
                downloadFunctionControlMenuVersion = CompletableFuture.supplyAsync(() -> getNewModelVersionByName(mMenuFileName)).get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            List<SingleFileDownloadInfo> downloadFileInfoList = ((MultipleFileDownloadInfo) downloadResultInfo).getDownloadFileInfoList();
            EntityFunctionControlDownload entityFunctionControlDownload = new EntityFunctionControlDownload();
            entityFunctionControlDownload.setDownloadWay(mModelDownloadWay);
            entityFunctionControlDownload.setDownloadNetwork(getNetworkType().name());
            // A stored menu version that already contains ';' is sent as it is; otherwise the
            // current menu version is appended after a ';'.
            if (downloadFunctionControlMenuVersion.contains(";")) {
                entityFunctionControlDownload.setFunctionDownloadMenuVersion(downloadFunctionControlMenuVersion);
            } else {
                entityFunctionControlDownload.setFunctionDownloadMenuVersion(downloadFunctionControlMenuVersion + ";" + getMenuFileVersion());
            }

            // Called once per downloaded file with its server version and its menu-listed version.
            // A menu-listed version of -1 means the name was not found in the New menu.
            downloadFileInfoList.forEach(e -> entityFunctionControlDownload.setFunctionDownloadVersion(e.getFileServiceVersion() + ";" + getModelFileVersionByModelFunctionName(e.getFileName())));

            boolean downloadResult = downloadResultInfo.getDownloadWhetherSuccess();
            entityFunctionControlDownload.setDownloadResult(downloadResult ? "true" : "false");
            entityFunctionControlDownload.setDownloadRetryCount(downloadResultInfo.getRetryCount());
            entityFunctionControlDownload.setDownloadFailReason(menuFailReason);
            //模型文件下载完成后埋点
            entityFunctionControlDownload.track(mContext);
        }
    }

    /**
     * Returns the resource names from the New or Old menu, chosen by suffix. A missing menu, a
     * null resource list or a failed read each give an empty list, never null.
     */
    @Override
    protected final List<String> getAllModelName(String menuModelSuffix) {
        List<String> allModelNameList = new ArrayList<>();
        try {
            FunctionControlBean functionControlBean = readMenuFileContent(menuModelSuffix);
            if (functionControlBean != null) {
                List<ResourceData> functionControlBeanList = functionControlBean.getResources();
                if (functionControlBeanList != null) {
                    allModelNameList = functionControlBeanList.stream()
                            .map(ResourceData::getName)
                            .collect(Collectors.toList());
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return allModelNameList;
    }

    /**
     * Returns -1 when the New menu is missing or the read fails.
     */
    @Override
    protected final int getMenuFileVersion() {
        FunctionControlBean functionControlBean = null;
        try {
            functionControlBean = readMenuFileContent("New");
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return functionControlBean != null ? functionControlBean.getVersion() : -1;
    }

    /**
     * Matches by substring, so "a.zip" also matches "data.zip". When several entries match, the
     * function of the last one wins; null is returned when none match.
     */
    @Override
    protected final String getModelFunctionByName(String modelName) {
        AtomicReference<String> functionName = new AtomicReference<>();
        try {
            FunctionControlBean functionControlBean = readMenuFileContent("New");
            if (functionControlBean != null) {
                List<ResourceData> functionControlBeanList = functionControlBean.getResources();
                if (functionControlBeanList != null) {
                    functionControlBeanList.stream()
                            .filter(resourceData -> resourceData.getName().contains(modelName))
                            .forEach(resourceData -> functionName.set(resourceData.getFunction()));
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return functionName.get();
    }

    @Override
    protected final void dealWithDownloadFail(int downloadFailReason) {
        // Only logs the code; no state is changed here.
        SmartLog.e(TAG, "download fail,error code : " + downloadFailReason);
    }

    /**
     * Stamps both times, then republishes each resource's version and, for each storage directory,
     * a function-to-path entry in "function_intervention".
     */
    @Override
    protected final void dealWithDownloadComplete() {
        SmartLog.i(TAG, "dealWithDownloadComplete");
        updateSynchronizationTime();
        updateLastUpdateTime();

        try {
            FunctionControlBean functionControlBean = readMenuFileContent("New");
            if (functionControlBean != null) {
                List<ResourceData> functionControlBeanList = functionControlBean.getResources();
                if (functionControlBeanList != null) {
                    HashMap<String, String> modelInfo = new HashMap<>();
                    functionControlBeanList.forEach(e -> {
                        saveResourceVersion(modelInfo, e);
                    });

                    // Keys are directories, so resources that share a directory collapse to one
                    // entry holding the function put last. The preference is stored with the
                    // function as key and the directory as value.
                    modelInfo.forEach((path, function) -> {
                        PreferenceUtils.setStringValue(mContext, "function_intervention", function, path);
                        SmartLog.i(TAG, "notification intervention model path change, function: " + function);
                    });
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the menu-listed version and the full saved path for a downloaded file. It writes
     * nothing when the stored New version already contains ';'.
     */
    private void saveModelInfo(SingleFileDownloadInfo singleFileDownloadInfo) {
        String fileName = singleFileDownloadInfo.getFileName();
        int fileServiceVersion = getModelFileVersionByModelFunctionName(fileName);
        String modelVersion = getNewModelVersionByName(fileName);
        if (!modelVersion.contains(";")) {
            saveModelVersion(fileName, fileServiceVersion);
            saveNewModelStoragePath(fileName, singleFileDownloadInfo.getSaveFilePath() + File.separatorChar + fileName);
        }
    }

    /**
     * Uses a case-insensitive exact name match against the New menu; the last match wins, and the
     * result is -1 when nothing matches or the read fails. Each call re-reads and re-parses the
     * menu file.
     */
    private int getModelFileVersionByModelFunctionName(String name) {
        AtomicReference<Integer> version = new AtomicReference<>(-1);
        try {
            FunctionControlBean functionControlBean = readMenuFileContent("New");
            if (functionControlBean != null) {
                List<ResourceData> functionControlBeanList = functionControlBean.getResources();
                if (functionControlBeanList != null && !functionControlBeanList.isEmpty()) {
                    functionControlBeanList.stream()
                            .filter(resourceData -> resourceData.getName().equalsIgnoreCase(name))
                            .forEach(e -> version.set(e.getVersion()));
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return version.get();
    }

    /**
     * Parses the menu whose path is stored under the given suffix ("New" or "Old") on the shared
     * executor, and the caller blocks on get(). Returns null when the file does not exist.
     * ExecutionException and InterruptedException pass to the caller, and every caller here
     * catches them.
     */
    private FunctionControlBean readMenuFileContent(String menuModelSuffix) throws ExecutionException, InterruptedException {
        SmartLog.i(TAG, "readMenuFileContent");
        return CompletableFuture.supplyAsync(() -> {
            String filePath = getModelStoragePath(mMenuFileName, menuModelSuffix);
            SmartLog.i(TAG, "file path : " + filePath);
            File menuFile = new File(filePath, mMenuFileName);
            FunctionControlBean functionControlBean = null;
            if (menuFile.exists()) {
                String contentJson = CommonUtils.readFile(menuFile);
                functionControlBean = new Gson().fromJson(contentJson, FunctionControlBean.class);
            } else {
                SmartLog.i(TAG, "file is not exists!");
            }
            return functionControlBean;
        }, ThreadUtils.getInstance().getExecutors()).get();
    }

    /**
     * Clears the version and path records of one model name in both the New and Old slots.
     */
    private void removeModelInfo(String modelName) {
        removeModelVersion(modelName, "New");
        removeModelVersion(modelName, "Old");

        removeModelStoragePath(modelName, "New");
        removeModelStoragePath(modelName, "Old");
    }

    private void saveResourceVersion(HashMap<String, String> modelInfo, ResourceData resourceData) {
        String functionName = resourceData.getFunction();
        String fileName = resourceData.getName();
        int fileVersion = resourceData.getVersion();
        // The per-file version key is the file name plus "Version"; for example "a.bin" is stored
        // under "a.binVersion".
        PreferenceUtils.setIntValue(mContext, "function_intervention", fileName + "Version", fileVersion);
        String newModelPath = getNewModelPathByName(fileName);
        // Strips the file name from the stored path to get its directory; for example
        // "/x/dir/a.bin" becomes "/x/dir/".
        modelInfo.put(newModelPath.replace(fileName, ""), functionName);
    }

    /**
     * The timestamp is written on a worker thread, so a read right after this call can still
     * return the previous value.
     */
    private void updateLastUpdateTime() {
        SmartLog.i(TAG, "updateLastUpdateTime()");
        ThreadUtils.getInstance().executeAsyncRun(this::saveLastUpdateTime);
    }

    private void saveLastUpdateTime() {
        PreferenceUtils.setLongValue(mContext, "last_update_function_control_time", System.currentTimeMillis());
    }

    /**
     * Also asynchronous. The Wi-Fi listener reads this stamp to decide whether the sync interval
     * has passed.
     */
    private void updateSynchronizationTime() {
        SmartLog.i(TAG, "updateSynchronizationTime()");
        ThreadUtils.getInstance().executeAsyncRun(this::saveLastSynchronizationTime);
    }

    private void saveLastSynchronizationTime() {
        PreferenceUtils.setLongValue(mContext, "last_synchronization_function_control_time", System.currentTimeMillis());
    }
}
