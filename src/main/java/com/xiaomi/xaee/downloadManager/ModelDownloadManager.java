/*
 * Runs the offline model download flow on top of BaseDownloadManager. It reads a JSON menu file
 * with Gson to build the resource list and hands that list to the inherited handler. After
 * transfer it unzips each archive, records new paths and versions, and then either swaps in the
 * new models at once or waits for ModelFileObserver to report the loaded version before keeping or
 * rolling them back. Start, suspend, continue, stop and the size check all coordinate through the
 * shared mDownLoadState field and the mLock monitor, and report over a remote
 * IXiaoaiEdgeEngineCallback and tracking events. Model records are kept under "New" and "Old"
 * labels, and a failed load copies the Old values back over New.
 */
package com.xiaomi.xaee.downloadManager;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityInterfaceTrigger;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityMenuDownload;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityModelDelete;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityModelDownload;
import com.xiaomi.ai.baselibrary.utils.FileUtils;
import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.ZipUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.modelengine.ModelFilePathProvider;
import com.xiaomi.ai.updatemanager.FileDownloadHelper;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.MenuFileBean;
import com.xiaomi.ai.updatemanager.model.ModelData;
import com.xiaomi.ai.updatemanager.model.MultipleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.model.ResourceData;
import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.util.CommonUtils;
import com.xiaomi.xaee.IXiaoaiEdgeEngineCallback;
import com.xiaomi.xaee.ModelFileObserver;
import com.xiaomi.xaee.listener.IModelInUseStatus;
import com.xiaomi.xaee.listener.IModelStatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Implements IModelInUseStatus so that onModelLoad can be invoked once the instance is registered
 * with ModelFileObserver in downLoadFinishDisposeCallback; it is unregistered again at the end of
 * onModelLoad.
 */
public final class ModelDownloadManager extends BaseDownloadManager implements IModelInUseStatus {

    private static final String TAG = "AiSmartLog_ModelDownloadManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile ModelDownloadManager mInstance;

    /**
     * Remote caller callback, possibly null. It is replaced or cleared under mLock, and each call
     * on it synchronizes on the callback object itself. Whether it is null also decides whether a
     * download is tracked as silent or initiated.
     */
    private IXiaoaiEdgeEngineCallback mCallback;

    /**
     * Set at the start of downloadModelOfflineModel, even when the download is then refused, and
     * reported as the start time in the model download tracking event.
     */
    private long startDownloadTime = 0L;

    /**
     * When non-null, a finished download does not delete the old models right away: completion
     * waits for onModelLoad to confirm the loaded version.
     */
    private IModelStatusCallback mModelStatusCallback;

    /**
     * 获取单例对象
     */
    public static ModelDownloadManager getInstance(Context context) {
        // The first check skips the lock once the instance exists. Only the Context of the very
        // first call is used; later arguments are ignored.
        if (mInstance == null) {
            synchronized (ModelDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new ModelDownloadManager(context);
                }
            }
        }
        return mInstance;
    }

    private ModelDownloadManager(Context context) {
        super(context);
        // Names read by the base class to build paths; the whole mStorageDirectory folder under
        // mResourceDownloadDir is what initiativeDeleteAllModelData removes.
        mStorageDirectory = "modelDownloadDirectory";
        mMenuFileName = "xiaoai_offline_menu";
        // The same job id is scheduled again after each successful completion, both in onModelLoad
        // and in downLoadFinishDisposeCallback.
        setJobScheduler(18893101);
    }

    @Override
    protected void dealWithDownloadFail(int failCode) {
        // A RemoteException from the remote side is logged and swallowed, so reporting a failure
        // never throws back into the download flow.
        if (mCallback != null) {
            try {
                synchronized (mCallback) {
                    mCallback.onDownloadFail(failCode);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dealWithDownloadProgress(int progress) {
        // Copies the field to a local so the same object is null-checked, locked and called even
        // if setEdgeEngineCallBack or stop swaps mCallback at the same moment.
        IXiaoaiEdgeEngineCallback callback = mCallback;
        if (callback != null) {
            try {
                synchronized (callback) {
                    callback.onDownloadProcess(progress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dealWithDownloadComplete() {
        try {
            // The install flag is cleared on a worker and not awaited, so onDownloadComplete may
            // reach the caller before the preference write lands.
            ThreadUtils.getInstance().executeAsyncRun(() -> PreferenceUtils
                .setBooleanValue(mContext, "model_need_install", false));
            if (mCallback != null) {
                SmartLog.i(TAG, "download complete,notify the caller!");
                synchronized (mCallback) {
                    mCallback.onDownloadComplete();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dealWithModelNeedDownloadSizeCallback(boolean needDownload, long downloadSize) {
        // A true needDownload resets the state to 3 (stopped), which ends a size check begun in
        // checkModelNeedDownloadSize. A false value leaves the state alone, as used when the check
        // is refused because another operation is running. This class passes -1 as the size
        // whenever it could not be determined.
        SmartLog.i(TAG, "model need download size : " + downloadSize);
        // 检查结束后回到已停止状态
        mDownLoadState = needDownload ? 3 : mDownLoadState;
        if (mCallback != null) {
            try {
                synchronized (mCallback) {
                    mCallback.onNeedDownloadSize(downloadSize);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dealWithOtherOperationsAfterDownload(
        List<SingleFileDownloadInfo> downloadFileInfoList, Boolean renameFileResult, int retryCountMax) {
        // Tri-state result: null means no downloaded file was present to unzip, true means every
        // unzip so far worked, and false means at least one failed. compareAndSet only moves null
        // to true, so a false set by unzipDownloadedModel is never overwritten. Example: file A
        // unzips and file B fails gives null, then true, then false.
        AtomicReference<Boolean> unzipResult = new AtomicReference<>(null);
        // The sequential stream runs filter and forEach per element in order, so each existing
        // file reports load status 0 and is unzipped before the next file is checked.
        downloadFileInfoList.stream().filter(fileInfo -> {
            File newModelPath = new File(fileInfo.getSaveFilePath(), fileInfo.getFileName());
            boolean fileExist = newModelPath.exists();
            SmartLog.i(TAG, "before decompression check file whether exist : " + fileExist);
            if (fileExist) {
                // 将需要解压的标志位设为true
                SmartLog.i(TAG, "file exist! model need decompression!");
                downloadModelLoadStatus(0);
                unzipResult.compareAndSet(null, true);
            }
            return fileExist;
        }).forEach(singleFileDownloadInfo -> {
            unzipDownloadedModel(ModelDownloadManager.this, unzipResult, singleFileDownloadInfo);
        });
        SmartLog.i(TAG, "decompression result get : " + unzipResult.get());
        // 解压完成后将结果告知调用方
        if (unzipResult.get() != null) {
            // Reports 2 when all unzips worked and 3 when any failed; nothing is reported when no
            // file needed unzipping.
            downloadModelLoadStatus(unzipResult.get() ? 2 : 3);
        }
        SmartLog.i(TAG, "rename result get : " + renameFileResult);
        // 下载结束之后，进行相关的去除状态并回调和埋点
        String downloadFailReason;
        boolean isSuccess;
        // Collects every file's info and the retry count for the tracking event sent at the end.
        MultipleFileDownloadInfo multipleFileDownloadInfo = new MultipleFileDownloadInfo();
        multipleFileDownloadInfo.setDownloadFileInfoList(downloadFileInfoList);
        multipleFileDownloadInfo.setRetryCount(retryCountMax);
        // Both null means nothing was renamed or unzipped in this run. If model_need_install is
        // still true, set by an earlier unzip and not cleared since, the install path still runs;
        // otherwise this is reported as a plain completion.
        if (renameFileResult == null && unzipResult.get() == null) {
            // 说明不需要解压
            if (PreferenceUtils.getBooleanValue(mContext, "model_need_install", false)) {
                downLoadFinishDisposeCallback();
            } else {
                downloadComplete();
            }
            downloadFailReason = "";
            isSuccess = true;
        } else if ((renameFileResult == null || renameFileResult) && unzipResult.get()) {
            // 重命名和解压都成功
            downLoadFinishDisposeCallback();
            // Reached when the rename was not needed or worked, and the unzip reported true.
            downloadFailReason = "";
            isSuccess = true;
        } else {
            // 如果说文件的重命名或者解压失败，统一做下载失败处理
            AtomicReference<String> downloadFailReasonTemp = new AtomicReference<>("");
            // Failure code defaults to 7. Any file with a different code and a non-empty reason
            // overrides it, and the last such file wins. Example: files with (7, "x") and (4, "4")
            // give code 4 and reason "4".
            AtomicInteger downloadFailResult = new AtomicInteger(7);
            // The first pass takes the reason of the last file whose code is 7, which may be
            // empty; the second pass below can replace it.
            downloadFileInfoList.stream()
                .filter(fileInfo -> fileInfo.getDownloadResultCode() == 7)
                .forEach(fileInfo -> downloadFailReasonTemp.set(fileInfo.getDownloadFailReason()));

            // 其他有失败原因的文件，使用其错误码和失败原因
            downloadFileInfoList.stream()
                .filter(fileInfo -> fileInfo.getDownloadResultCode() != 7
                    && !TextUtils.isEmpty(fileInfo.getDownloadFailReason()))
                .forEach(fileInfo -> {
                    downloadFailResult.set(fileInfo.getDownloadResultCode());
                    downloadFailReasonTemp.set(fileInfo.getDownloadFailReason());
                });

            // 下载失败统一处理
            downLoadFail(true, downloadFailResult.get());
            // The reason is read only after both passes, so the override from a non-7 file takes
            // precedence.
            downloadFailReason = downloadFailReasonTemp.get();
            isSuccess = false;
        }
        // The success flag is set after branching, so the tracking event reflects the rename and
        // unzip outcome and not just the transfer.
        multipleFileDownloadInfo.setDownloadWhetherSuccess(isSuccess);
        // 埋点
        dealWithDownloadOneTrack(multipleFileDownloadInfo, downloadFailReason);
    }

    @Override
    protected void dealWithUpdateResult(boolean whetherNeedUpdate) {
        new EntityInterfaceTrigger("checkUpdate", String.valueOf(whetherNeedUpdate)).track(mContext);
        if (mCallback != null) {
            try {
                synchronized (mCallback) {
                    mCallback.onWhetherNeedUpdate(whetherNeedUpdate);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dealWithDownloadOneTrack(DownloadResultInfo downloadResultInfo, String downloadFailReason) {
        // Menu downloads are tracked as single-file results and model downloads as multiple-file
        // results, each with its own event type.
        if (downloadResultInfo instanceof SingleFileDownloadInfo) {
            EntityMenuDownload entityMenuDownload = new EntityMenuDownload();
            entityMenuDownload.setMenuDownloadWay(mModelDownloadWay);
            entityMenuDownload.setMenuDownloadNetwork(getNetworkType().name());
            // The version is sent as "server version;local menu version", for example "12;11". The
            // local part is -1 when the New menu cannot be read.
            entityMenuDownload.setMenuDownloadMenuVersion(
                ((SingleFileDownloadInfo)downloadResultInfo).getFileServiceVersion() + ";" + getMenuFileVersion());
            entityMenuDownload.setMenuDownloadResult(downloadResultInfo.getDownloadWhetherSuccess() ? "true" : "false");
            entityMenuDownload.setDownloadRetryCount(downloadResultInfo.getRetryCount());
            entityMenuDownload.setMenuDownloadFailReason(downloadFailReason);
            entityMenuDownload.track(mContext);
        } else if (downloadResultInfo instanceof MultipleFileDownloadInfo) {
            String menuModelVersion = "";
            try {
                // supplyAsync without an executor runs on the common ForkJoinPool, and get blocks
                // until done. On failure the version stays "".
                CompletableFuture<String> menuVersionFuture =
                    CompletableFuture.supplyAsync(() -> getNewModelVersionByName(ModelDownloadManager.this.mMenuFileName));
                menuModelVersion = menuVersionFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            List<SingleFileDownloadInfo> singleFileDownloadInfoList =
                ((MultipleFileDownloadInfo)downloadResultInfo).getDownloadFileInfoList();
            EntityModelDownload entityModelDownload = new EntityModelDownload();
            entityModelDownload.setStartDownloadTime(startDownloadTime);
            entityModelDownload.setModelDownloadWay(mModelDownloadWay);
            entityModelDownload.setModelDownloadNetwork(getNetworkType().name());
            singleFileDownloadInfoList.forEach(singleFileDownloadInfo -> {
                // Matching uses the save path, not the file name, checked in the order asr, tts,
                // nlp, reject; the first keyword found wins, and a file matching none is left out
                // of the event. Each match reads the menu file again through
                // getModelFileVersionByModelFunction.
                String fileName = singleFileDownloadInfo.getSaveFilePath();
                int version = singleFileDownloadInfo.getFileServiceVersion();
                if (fileName.contains("asr")) {
                    entityModelDownload.setModelDownloadASRVersion(
                        version + ";" + getModelFileVersionByModelFunction("asr"));
                } else if (fileName.contains("tts")) {
                    entityModelDownload.setModelDownloadTTSVersion(
                        version + ";" + getModelFileVersionByModelFunction("tts"));
                } else if (fileName.contains("nlp")) {
                    entityModelDownload.setModelDownloadNLPVersion(
                        version + ";" + getModelFileVersionByModelFunction("nlp"));
                } else if (fileName.contains("reject")) {
                    entityModelDownload.setModelDownloadRejectVersion(
                        version + ";" + getModelFileVersionByModelFunction("reject"));
                }
            });
            // 设置模型的版本以及菜单的版本
            entityModelDownload.setModelDownloadMenuVersion(menuModelVersion + ";" + getMenuFileVersion());

            // The end time is taken just before tracking, so it also covers the unzip and install
            // work done after the transfer.
            entityModelDownload.setEndDownloadTime();
            entityModelDownload.setModelDownloadResult(
                downloadResultInfo.getDownloadWhetherSuccess() ? "true" : "false");
            entityModelDownload.setDownloadRetryCount(downloadResultInfo.getRetryCount());
            entityModelDownload.setModelDownloadFailReason(downloadFailReason);
            entityModelDownload.track(mContext);
        }
    }

    @Override
    protected void dealWithMenuFileContent() {
        SmartLog.i(TAG, "dealWithMenuFileContent");
        try {
            // During a size check (state 4) the menu comes from the check-only directory;
            // otherwise it comes from the New menu path.
            MenuFileBean menuFileBean =
                readMenuFileContent(mDownLoadState == 4 ? "CheckDownloadSize" : "New");
            // A usable menu needs a head and at least one resource; anything less falls to the
            // failure branch.
            if (menuFileBean != null && menuFileBean.getHead() != null && menuFileBean.getResources() != null
                && menuFileBean.getResources().size() != 0) {
                int menuVersion = menuFileBean.getHead().getVersion();
                List<ResourceData> resourceDataList = menuFileBean.getResources();
                // The shared list is cleared and rebuilt, so entries from an earlier run do not
                // leak into this one. Every resource becomes a ModelData that carries the menu
                // version as well.
                mResourceList.clear();
                // 根据菜单内容生成模型列表
                resourceDataList.forEach(resourceData -> {
                    String modelName = resourceData.getName();
                    String functionName = resourceData.getFunction();
                    int modelVersionTemp = resourceData.getVersion();
                    long modelSize = resourceData.getSize();
                    ModelData modelData = new ModelData(modelName);
                    modelData.setFunction(functionName);
                    modelData.setMenuModelVersion(modelVersionTemp);
                    modelData.setMenuVersion(menuVersion);
                    modelData.setEstimatedFileSize(modelSize);
                    mResourceList.add(modelData);
                });
                // Uses the same what value as the menu request sent in downloadModelOfflineModel,
                // but with arg1 1 and the resource list as obj instead of arg1 0 and the menu file
                // name. The base class handler tells the two apart.
                Message menuMessage = Message.obtain();
                menuMessage.arg1 = 1;
                menuMessage.what = 0;
                menuMessage.obj = mResourceList;
                downloadManagerHandler.sendMessage(menuMessage);
            } else {
                SmartLog.e(TAG, "menuFileBean is null !");
                // In a size check, failure is reported as needed size -1, which also resets the
                // state to 3; in a real download it fails with code 7.
                if (mDownLoadState == 4) {
                    dealWithModelNeedDownloadSizeCallback(true, -1L);
                } else {
                    downLoadFail(true, 7);
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            // An interrupted or failed read takes the same fallback as an unusable menu.
            e.printStackTrace();
            if (mDownLoadState == 4) {
                dealWithModelNeedDownloadSizeCallback(true, -1L);
            } else {
                downLoadFail(true, 7);
            }
        }
    }

    @Override
    protected List<String> getAllModelName(String damFileOldOrNew) {
        SmartLog.i(TAG, "getAllModelName modelLabel : " + damFileOldOrNew);
        List<String> allModelNames = new ArrayList<>();
        try {
            MenuFileBean menuFileContent = readMenuFileContent(damFileOldOrNew);
            if (menuFileContent != null) {
                // Unlike the other readers, this does not null-check getResources.
                allModelNames =
                    menuFileContent.getResources().stream().map(ResourceData::getName).collect(Collectors.toList());
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return allModelNames;
    }

    @Override
    protected int getMenuFileVersion() {
        SmartLog.i(TAG, "getMenuFileVersion");
        MenuFileBean menuFileBean = null;
        try {
            menuFileBean = readMenuFileContent("New");
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        // Stays -1 when the menu is missing or has no head; dealWithDownloadOneTrack embeds this
        // value in version strings.
        int menuFileVersion = -1;
        if (menuFileBean != null && menuFileBean.getHead() != null) {
            menuFileVersion = menuFileBean.getHead().getVersion();
        }
        return menuFileVersion;
    }

    @Override
    protected String getModelFunctionByName(String resourceName) {
        SmartLog.i(TAG, "getModelFunctionByName name : " + resourceName);
        AtomicReference<String> modelFunction = new AtomicReference<>();
        try {
            MenuFileBean menuFileBean = readMenuFileContent("New");
            if (menuFileBean != null && menuFileBean.getResources() != null) {
                // The name match is exact. When several resources share a name, the last one's
                // function wins; with no match the result is null.
                menuFileBean.getResources().stream().filter(p -> resourceName.equals(p.getName())).forEach(p -> {
                    String name = p.getFunction();
                    modelFunction.set(name);
                });
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return modelFunction.get();
    }

    /**
     * Matches the function case-insensitively, so "ASR" in the menu matches "asr". The last
     * matching resource's version wins, and the result is -1 when nothing matches or the menu
     * cannot be read.
     */
    private int getModelFileVersionByModelFunction(String modelFunction) {
        SmartLog.i(TAG, "getModelFileVersionByModelFunction function : " + modelFunction);
        AtomicReference<Integer> modelVersion = new AtomicReference<>(-1);
        MenuFileBean menuFileBean = null;
        try {
            menuFileBean = readMenuFileContent("New");
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        if (menuFileBean != null && menuFileBean.getResources() != null && !menuFileBean.getResources().isEmpty()) {
            menuFileBean.getResources().stream()
                .filter(p -> p.getFunction().equalsIgnoreCase(modelFunction))
                .forEach(p -> modelVersion.set(p.getVersion()));
        }
        return modelVersion.get();
    }

    /**
     * Parses the menu on a ThreadUtils worker while the caller blocks on get. Returns null when
     * the menu file does not exist.
     */
    private MenuFileBean readMenuFileContent(String damFileOldOrNew) throws ExecutionException, InterruptedException {
        SmartLog.i(TAG, "readMenuFileContent  model label : " + damFileOldOrNew);
        Future<MenuFileBean> menuFileBeanFuture = ThreadUtils.getInstance().executeAsyncRun(() -> {
            String menuFilePath;
            // The check-only label reads from the fixed check directory; every other label looks
            // up the stored menu path under that label.
            if (damFileOldOrNew.equalsIgnoreCase("CheckDownloadSize")) {
                // 当前如果只是菜单的检查的话
                menuFilePath = getSavePath("checkDownloadSizeDirectory", 0);
            } else {
                menuFilePath = getModelStoragePath(ModelDownloadManager.this.mMenuFileName, damFileOldOrNew);
            }
            // The menu file has the same name as mMenuFileName and sits inside the resolved
            // directory.
            File menuFile = new File(menuFilePath, ModelDownloadManager.this.mMenuFileName);
            MenuFileBean menuFileBean = null;
            // 检查menu文件
            if (menuFile.exists()) {
                String fileContent = CommonUtils.readFile(menuFile);
                menuFileBean = new Gson().fromJson(fileContent, MenuFileBean.class);
            } else {
                SmartLog.i(TAG, "file is not exists!");
            }
            return menuFileBean;
        });
        return menuFileBeanFuture.get();
    }

    /**
     * Deletes the whole model folder on a worker and blocks for the result. Returns false when a
     * download is running, when the folder is absent, or when the delete fails. A true
     * initiativeDeleteAll also marks the deletion as user-initiated and clears the
     * function-control models.
     */
    public boolean initiativeDeleteAllModelData(boolean initiativeDeleteAll) {
        // 创建一个新的线程，返回一个future，然后等待删除结果
        boolean deleteResult = false;
        try {
            Future<Boolean> future = ThreadUtils.getInstance().executeAsyncRun(() -> {
                boolean deleteResultTmp = false;
                SmartLog.i(TAG, "delete model data!");
                // Deletion is refused while a download runs (state 1), and the refusal is tracked
                // as a failed delete.
                if (mDownLoadState == 1) {
                    SmartLog.i(TAG, "model downloading is being，ban delete !");
                    new EntityModelDelete("offline_model", "false").track(mContext);
                } else {
                    // Holding mLock keeps the deletion from interleaving with start, stop, suspend
                    // and continue, which use the same lock.
                    synchronized (mLock) {
                        File modelFile = new File(mResourceDownloadDir, mStorageDirectory);
                        if (modelFile.exists()) {
                            // 获取所有的模型名称
                            List<String> newAllModelName = getAllModelName("New");
                            List<String> oldAllModelName = getAllModelName("Old");
                            deleteResultTmp = FileUtils.delete(modelFile);
                            // 埋点记录删除结果
                            new EntityModelDelete("offline_model", String.valueOf(deleteResultTmp)).track(mContext);
                            if (deleteResultTmp) {
                                SmartLog.i(TAG, "Because delete model, so set MODEL_IS_READY 0");
                                // Marks models as not ready in the global settings; onModelLoad
                                // and downLoadFinishDisposeCallback set it back to 1.
                                Settings.Global.putInt(mContext.getContentResolver(), "model_ready", 0);
                                ModelFilePathProvider provider = new ModelFilePathProvider(mContext);
                                provider.deleteAllModelFilePath();
                                if (initiativeDeleteAll) {
                                    PreferenceUtils.setBooleanValue(mContext,
                                        "whether_user_actively_delete_model", true);
                                    FunctionControlDownloadManager.getInstance(mContext)
                                        .deleteAllFunctionControlModelData();
                                }
                                // Both lists are walked because a model may be listed in only one
                                // of the two menus. Each name loses its New and Old version and
                                // path records.
                                newAllModelName.forEach(modelName -> {
                                    removeModelVersion(modelName, "New");
                                    removeModelVersion(modelName, "Old");
                                    removeModelStoragePath(modelName, "New");
                                    removeModelStoragePath(modelName, "Old");
                                });
                                oldAllModelName.forEach(modelName -> {
                                    removeModelVersion(modelName, "New");
                                    removeModelVersion(modelName, "Old");
                                    removeModelStoragePath(modelName, "New");
                                    removeModelStoragePath(modelName, "Old");
                                });
                                // 同时删除菜单的信息
                                removeModelVersion(mMenuFileName, "New");
                                removeModelVersion(mMenuFileName, "Old");
                                removeModelStoragePath(mMenuFileName, "New");
                                removeModelStoragePath(mMenuFileName, "Old");
                            }
                            SmartLog.i(TAG, "delete model whether success : " + deleteResultTmp);
                        } else {
                            new EntityModelDelete("offline_model", "false").track(mContext);
                        }
                    }
                }
                return deleteResultTmp;
            });
            // Turns the worker's Boolean into the primitive returned; an interrupted or failed
            // wait leaves the result false.
            deleteResult = Boolean.parseBoolean(future.get().toString());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return deleteResult;
    }

    /**
     * True only when the model folder exists and the stored New or Old menu version record
     * contains a semicolon; every check is also tracked.
     */
    public boolean modelWhetherExist() {
        boolean modelExistResult = false;
        try {
            Future<Boolean> existResultFuture;
            existResultFuture = ThreadUtils.getInstance().executeAsyncRun(() -> {
                boolean finalExistResult = false;
                synchronized (mLock) {
                    EntityInterfaceTrigger trigger = new EntityInterfaceTrigger("modelWhetherExist");
                    // 定义一个completableFuture
                    CompletableFuture<Boolean> modelFileExistFuture = null;
                    try {
                        modelFileExistFuture =
                            CompletableFuture.supplyAsync((new File(mResourceDownloadDir, mStorageDirectory))::exists,
                                ThreadUtils.getInstance().getExecutors()).thenApply(modelFileExist -> {
                                Boolean modelVersionExist;
                                if (!modelFileExist) {
                                    trigger.setInterfaceResult("false");
                                    trigger.track(mContext);
                                    modelVersionExist = false;
                                } else {
                                    String newModelVersion = getNewModelVersionByName(mMenuFileName);
                                    String oldModelVersion = getOldModelVersionByName(mMenuFileName);
                                    // A record counts as present only if it contains a semicolon;
                                    // a record without one, such as an empty string, counts as
                                    // absent.
                                    modelVersionExist = newModelVersion.contains(";") || oldModelVersion.contains(";");
                                    trigger.setInterfaceResult(String.valueOf(modelVersionExist));
                                    trigger.track(mContext);
                                    SmartLog.i(TAG, "model whether exists : " + modelVersionExist);
                                }
                                return modelVersionExist;
                            });
                        finalExistResult = modelFileExistFuture.get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    return finalExistResult;
                }
            });
            modelExistResult = Boolean.parseBoolean(existResultFuture.get().toString());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return modelExistResult;
    }

    /**
     * Starts a size-only check: from state 3 it moves to state 4 and requests the menu. The answer
     * arrives later through dealWithMenuFileContent and dealWithModelNeedDownloadSizeCallback.
     */
    public void checkModelNeedDownloadSize() {
        // Takes this monitor and then mLock, the same order used by setEdgeEngineCallBack.
        synchronized (this) {
            SmartLog.i(TAG, "checkModelNeedDownloadSize");
            new EntityInterfaceTrigger("checkModelNeedDownloadSize", "NONE").track(mContext);
            // Without a network the caller gets false and -1 at once, and the state is not
            // changed.
            if (getNetworkType() == CommonUtils.NetworkType.NONE) {
                SmartLog.i(TAG, "netWork environment is NONE! don't check download size !");
                dealWithModelNeedDownloadSizeCallback(false, -1L);
            } else {
                if (mDownLoadState == 1) {
                    SmartLog.i(TAG, "model downloading is being，not need check download size !");
                    dealWithModelNeedDownloadSizeCallback(false, -1L);
                } else if (mDownLoadState == 2) {
                    SmartLog.i(TAG, "model check update is being，don't check download size !");
                    dealWithModelNeedDownloadSizeCallback(false, -1L);
                } else if (mDownLoadState == 4) {
                    SmartLog.i(TAG, "model check download size is being，don't check download size !");
                } else {
                    synchronized (mLock) {
                        // 已停止状态下才开始检查下载大小
                        if (mDownLoadState == 3) {
                            mDownLoadState = 4;
                            // Recreates the list when stop or removeEdgeEngineCallBack has dropped
                            // it, because dealWithMenuFileContent clears and fills it.
                            if (mResourceList == null) {
                                mResourceList = Collections.synchronizedList(new ArrayList<>());
                            }
                            requestResourceData(mMenuFileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only while downloading (state 1). It cancels the transfer, drops the resource list and
     * the callback, and returns to state 3; unlike suspend, nothing is kept for continue.
     */
    public boolean stopDownloadOfflineModel() {
        SmartLog.i(TAG, "stop download model!");
        synchronized (mLock) {
            EntityInterfaceTrigger trigger = new EntityInterfaceTrigger("stop");
            if (mDownLoadState == 1) {
                FileDownloadHelper.cancelDownLoad();
                mResourceList = null;
                mDownLoadState = 3;
                if (mCallback != null) {
                    synchronized (mCallback) {
                        mCallback = null;
                    }
                }
                trigger.setInterfaceResult("true");
                trigger.track(mContext);
                return true;
            } else {
                trigger.setInterfaceResult("false");
                trigger.track(mContext);
                return false;
            }
        }
    }

    /**
     * Like stop, but keeps mResourceList and mCallback, so continueDownloadOfflineModel can resume
     * with the same caller.
     */
    public boolean suspendDownloadOfflineModel() {
        SmartLog.i(TAG, "suspend download model!");
        synchronized (mLock) {
            EntityInterfaceTrigger trigger = new EntityInterfaceTrigger("suspend");
            if (mDownLoadState == 1) {
                FileDownloadHelper.cancelDownLoad();
                mDownLoadState = 3;
                trigger.setInterfaceResult("true");
                trigger.track(mContext);
                return true;
            } else {
                trigger.setInterfaceResult("false");
                trigger.track(mContext);
                return false;
            }
        }
    }

    /**
     * Drops the callback and resource list only when stopped (state 3). In any other state it
     * returns false, so a running operation keeps its callback.
     */
    public boolean removeEdgeEngineCallBack() {
        synchronized (mLock) {
            if (mDownLoadState == 3) {
                if (mCallback != null) {
                    synchronized (mCallback) {
                        mCallback = null;
                    }
                }
                mResourceList = null;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Resumes only from state 3. It returns true even if downloadModelOfflineModel then exits
     * early because checkWhetherCanDownload is false.
     */
    public boolean continueDownloadOfflineModel() {
        SmartLog.i(TAG, "continue download model!");
        synchronized (mLock) {
            EntityInterfaceTrigger trigger = new EntityInterfaceTrigger("continue");
            if (mDownLoadState == 3) {
                downloadModelOfflineModel();
                trigger.setInterfaceResult("true");
                trigger.track(mContext);
                return true;
            } else {
                trigger.setInterfaceResult("false");
                trigger.track(mContext);
                return false;
            }
        }
    }

    /**
     * There is no state check here, unlike continue; downloadModelOfflineModel goes ahead only if
     * checkWhetherCanDownload returns true.
     */
    public void startDownloadOfflineModel() {
        SmartLog.i(TAG, "start download model!");
        synchronized (mLock) {
            new EntityInterfaceTrigger("start", "NONE").track(mContext);
            downloadModelOfflineModel();
        }
    }

    /**
     * Receives the version the engine actually loaded and compares it with the stored New menu
     * version record to decide between commit and rollback.
     */
    @Override
    public void onModelLoad(String modelVersion) {
        SmartLog.i(TAG, "model load version : " + modelVersion);
        // The record is read on a worker, and the call blocks on it; a failed wait leaves it "".
        Future<String> menuFileBean = ThreadUtils.getInstance().executeAsyncRun(() -> {
            // 获取新菜单的版本
            return getNewModelVersionByName(ModelDownloadManager.this.mMenuFileName);
        });
        String menuFileBeanVersion = "";
        try {
            menuFileBeanVersion = menuFileBean.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        SmartLog.i(TAG, "menu file index version : " + menuFileBeanVersion);

        MenuFileBean newMenuFileBean = null;
        try {
            newMenuFileBean = readMenuFileContent("New");
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        // The menu version is saved before the comparison, so it is written on both branches.
        if (newMenuFileBean != null) {
            int menuVersion = newMenuFileBean.getHead().getVersion();
            saveModelVersion(mMenuFileName, menuVersion);
        }
        // The comparison is case-insensitive. If the record read failed and stayed "", it matches
        // only an empty modelVersion.
        if (menuFileBeanVersion.equalsIgnoreCase(modelVersion)) {
            // 版本相同说明加载新的模型成功，进行旧数据的删除，并回调给上层。
            deleteOldModelData();
            // Commit path: delete old data, report status 5, mark models ready, complete, and
            // reschedule the job.
            downloadModelLoadStatus(5);
            SmartLog.i(TAG, "load memory, set MODEL_IS_READY 1");
            Settings.Global.putInt(mContext.getContentResolver(), "model_ready", 1);
            downloadComplete();
            setJobScheduler(18893101);
        } else {
            // 如果版本不同说明加载出问题，删除新的模型数据，恢复旧的模型信息
            SmartLog.i(TAG, "deleteNewModelData");
            // The rollback and the flag clear run on workers and are not awaited, so downLoadFail
            // below may fire before the New records are restored.
            ThreadUtils.getInstance().executeAsyncRun(() -> {
                deleteNewModelData(ModelDownloadManager.this);
            });
            downloadModelLoadStatus(6);
            // 清除模型待安装的标志
            ThreadUtils.getInstance().executeAsyncRun(() -> {
                clearModelNeedInstallFlag(ModelDownloadManager.this);
            });
            // The rollback path reports load status 6 and then fails with code 7.
            downLoadFail(true, 7);
        }
        // 消除注册
        ModelFileObserver.getInstance(mContext).unregisterModelInUseStatus(this);
    }

    /**
     * Lock order is this, then mLock, then the old callback. Locking the old callback makes the
     * swap wait for any call already in progress on it.
     */
    public void setEdgeEngineCallBack(IXiaoaiEdgeEngineCallback callBack) {
        synchronized (this) {
            SmartLog.i(TAG, "setEdgeEngineCallBack start!");
            new EntityInterfaceTrigger("setCallback", "NONE").track(mContext);
            synchronized (mLock) {
                if (mCallback == null) {
                    mCallback = callBack;
                } else {
                    synchronized (mCallback) {
                        mCallback = callBack;
                    }
                }
            }
            SmartLog.i(TAG, "setEdgeEngineCallBack over!");
        }
    }

    /**
     * Maps the external type names to menu function keywords. An unknown type gives "", which
     * matches only resources whose function is empty. The result is the New path of the last
     * matching resource, or "" when none matches.
     */
    public String getModelPathByType(String modelType) {
        SmartLog.i(TAG, "getModelPathByType type : " + modelType);
        String functionName;
        switch (modelType) {
            case "ASR":
                functionName = "asr";
                break;
            case "NLP":
                functionName = "nlp";
                break;
            case "TTS":
                functionName = "tts";
                break;
            case "REJECTION":
                functionName = "reject";
                break;
            default:
                functionName = "";
                break;
        }
        AtomicReference<String> modelPathByType = new AtomicReference<>("");
        try {
            MenuFileBean menuFileContent = readMenuFileContent("New");
            if (menuFileContent != null && menuFileContent.getResources() != null) {
                menuFileContent.getResources()
                    .stream()
                    .filter(p -> p.getFunction().equalsIgnoreCase(functionName))
                    .forEach(p -> modelPathByType.set(getModelStoragePath(p.getName(), "New")));
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return modelPathByType.get();
    }

    /**
     * startDownloadTime is set before the precondition check, so even a refused attempt moves it.
     */
    private void downloadModelOfflineModel() {
        startDownloadTime = System.currentTimeMillis();
        if (!checkWhetherCanDownload()) {
            return;
        }
        // Clears the user-deleted flag on a worker, not awaited, once a download is allowed.
        ThreadUtils.getInstance().executeAsyncRun(() -> {
            // 重置用户主动删除模型的标志
            PreferenceUtils.setBooleanValue(mContext, "whether_user_actively_delete_model", false);
        });
        // Without a caller callback the download is tracked as a silent update.
        mModelDownloadWay = mCallback == null ? "silentUpdate" : "initiativeDownload";
        // State 1 is set before the message is sent, so stop, suspend and delete see a running
        // download at once.
        mDownLoadState = 1;
        if (mResourceList == null) {
            mResourceList = Collections.synchronizedList(new ArrayList<>());
        }
        mLastNetworkType = getNetworkType();
        mProgress = 0;
        // The message carries what 0, arg1 0 and the menu file name, which asks the base handler
        // to fetch the menu first.
        Message message = Message.obtain();
        message.obj = mMenuFileName;
        message.arg1 = 0;
        message.what = 0;
        downloadManagerHandler.sendMessage(message);
    }

    /**
     * With a status callback registered, it copies the old models into the new path, reports 4,
     * registers for onModelLoad and announces the new version; final completion then happens in
     * onModelLoad. Without one, it saves the menu version, copies, deletes the old data and
     * completes right away. Every failure ends in code 7.
     */
    private void downLoadFinishDisposeCallback() {
        SmartLog.i(TAG, "downLoadFinishDisposeCallback");
        // 下载结束，如果目前的模型正在使用，则不删除旧的模型，如果不正在使用，则直接删除。
        if (mModelStatusCallback != null) {
            // A failed copy counts as a failed download, and no observer is registered.
            boolean copyResult = copyOldModelToNewPathByThread();
            if (copyResult) {
                downloadModelLoadStatus(4);
                String menuModelVersion = getNewModelVersionByName(mMenuFileName);
                // 进行监听注册
                ModelFileObserver.getInstance(mContext).registerModelInUseStatus(this);
                mModelStatusCallback.onModelUpdate(menuModelVersion);
                SmartLog.i(TAG, "model update version : " + menuModelVersion);
            } else {
                // 此时下载失败了
                downLoadFail(true, 7);
            }
        } else {
            try {
                MenuFileBean menuFileBean = readMenuFileContent("New");
                if (menuFileBean != null) {
                    // A non-null menu is assumed to have a head here.
                    int menuVersion = menuFileBean.getHead().getVersion();
                    // 保存菜单的版本
                    saveModelVersion(mMenuFileName, menuVersion);

                    if (!copyOldModelToNewPathByThread()) {
                        // 此时下载失败了
                        downLoadFail(true, 7);
                        return;
                    }
                    // 把旧的模型进行删除
                    deleteOldModelData();
                    SmartLog.i(TAG, "Model download complete, set MODEL_IS_READY 1");
                    Settings.Global.putInt(mContext.getContentResolver(), "model_ready", 1);
                    downloadComplete();
                    setJobScheduler(18893101);
                } else {
                    // 此时下载失败了
                    downLoadFail(true, 7);
                }
            } catch (ExecutionException | InterruptedException e) {
                // 此时下载失败了
                e.printStackTrace();
                downLoadFail(true, 7);
            }
        }
    }

    /**
     * Forwards load status codes to the caller. This class passes 0 through 6, each at a fixed
     * step of the flow.
     */
    private void downloadModelLoadStatus(int loadStatus) {
        if (mCallback != null) {
            try {
                synchronized (mCallback) {
                    mCallback.onModelLoading(loadStatus);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and taking the instance so it can run inside a worker lambda; it only resets the
     * install flag to false.
     */
    public static void clearModelNeedInstallFlag(ModelDownloadManager modelDownloadManager) {
        PreferenceUtils.setBooleanValue(modelDownloadManager.mContext, "model_need_install", false);
    }

    /**
     * Rolls back a failed load. It deletes each New model file, restores its Old path and version
     * into the New records, restores old-only models, and finally swaps the menu records back.
     */
    public static void deleteNewModelData(ModelDownloadManager modelDownloadManager) {
        // 先把新模型的数据进行删除，并恢复旧的模型信息
        List<String> newAllModelName = modelDownloadManager.getAllModelName("New");
        // An empty New menu list ends the rollback here, so the menu records are not restored
        // either.
        if (newAllModelName.size() == 0) {
            SmartLog.i(TAG, "delete new model fail,newAllModelName size is 0");
            return;
        }
        newAllModelName.forEach(modelName -> {
            String modelPath = modelDownloadManager.getNewModelPathByName(modelName);
            File modelFile = new File(modelPath);
            if (modelFile.exists()) {
                boolean deleteResult = FileUtils.delete(modelFile);
                SmartLog.i(TAG, "deleteNewModelData: model delete result : " + deleteResult);
                if (deleteResult) {
                    File parentFile = modelFile.getParentFile();
                    // The parent folder is removed only when the delete left it empty.
                    if (parentFile != null && parentFile.list() != null && parentFile.list().length == 0) {
                        // 说明没有子文件了
                        FileUtils.delete(parentFile);
                    }
                    // 用旧模型的路径和版本替换新模型的记录
                    String modelVersion = modelDownloadManager.getOldModelVersionByName(modelName);
                    modelDownloadManager.saveNewModelStoragePath(modelName,
                        modelDownloadManager.getOldModelPathByName(modelName));
                    // The New record now points at the Old location and version, so later lookups
                    // by "New" find the previous model.
                    modelDownloadManager.saveNewModelStorageVersion(modelName, modelVersion);
                }
            }
        });

        // 新菜单中没有的旧模型，恢复其路径和版本
        List<String> oldAllModelName = modelDownloadManager.getAllModelName("Old");
        SmartLog.i(TAG, "deleteNewModelData: oldAllModelName size : " + oldAllModelName.size());
        // Models listed only in the Old menu never had their records overwritten by the loop
        // above, so their Old values are copied back here.
        oldAllModelName.stream()
            .filter(modelLabel -> !newAllModelName.contains(modelLabel))
            .forEach(modelLabel -> restoreOldModelPathAndVersion(modelDownloadManager, modelLabel));

        // 把菜单删除并把信息设置上
        String menuModelPath = modelDownloadManager.getNewModelPathByName(modelDownloadManager.mMenuFileName);
        // Starts as true so that an already missing menu file still gets its records restored.
        boolean menuDeleteResult = true;
        File menuModelFile = new File(menuModelPath);
        if (menuModelFile.exists()) {
            menuDeleteResult = FileUtils.delete(menuModelFile);
            SmartLog.i(TAG, "deleteNewModelData: delete new menu file result : " + menuDeleteResult);
        }
        if (menuDeleteResult) {
            File parentFile = menuModelFile.getParentFile();
            if (parentFile != null && parentFile.list() != null && parentFile.list().length == 0) {
                SmartLog.i(TAG, "deleteNewModelData: delete parent file");
                FileUtils.delete(parentFile);
            }
            String modelPathName = modelDownloadManager.getOldModelPathByName(modelDownloadManager.mMenuFileName);
            String modelVersion = modelDownloadManager.getOldModelVersionByName(modelDownloadManager.mMenuFileName);
            modelDownloadManager.saveNewModelStoragePath(modelDownloadManager.mMenuFileName, modelPathName);
            modelDownloadManager.saveNewModelStorageVersion(modelDownloadManager.mMenuFileName, modelVersion);
        }
    }

    /**
     * Sets the install flag before extracting; dealWithDownloadComplete or
     * clearModelNeedInstallFlag clears it later. While it stays true, a later run with nothing to
     * unzip still takes the install path. Load status 1 is reported first.
     */
    public static void unzipDownloadedModel(ModelDownloadManager modelDownloadManager,
        AtomicReference<Boolean> unzipResult, SingleFileDownloadInfo singleFileDownloadInfo) {
        PreferenceUtils.setBooleanValue(modelDownloadManager.mContext, "model_need_install", true);
        modelDownloadManager.downloadModelLoadStatus(1);
        String modelFilePath = singleFileDownloadInfo.getSaveFilePath();
        boolean unzipTheFile = false;
        // Defaults used when files are missing: code 7 and reason "UnzipResourcesEmpty". A failed
        // extraction changes them to code 4 and reason "4".
        String failReason = "UnzipResourcesEmpty";
        String failLog = null;
        int failCode = 7;
        File modelFileParentPath = new File(modelFilePath);
        // 解压下载好的模型
        if (modelFileParentPath.exists()) {
            String modelFileName = singleFileDownloadInfo.getFileName();
            SmartLog.i(TAG, "parent file exists!");
            File zipModelFile = new File(modelFileParentPath, modelFileName);
            if (zipModelFile.exists()) {
                SmartLog.i(TAG, "resource file exists!");
                long startTime = System.currentTimeMillis();
                SmartLog.d(TAG, "unZip file name : " + modelFileName + "  start time : " + startTime);
                unzipTheFile = ZipUtils.unZipTheFile(zipModelFile, modelFileParentPath);
                long endTime = System.currentTimeMillis();
                SmartLog.d(TAG, "unZip file name : " + modelFileName + "  end time : " + endTime);
                SmartLog.d(TAG, "unZip file name : " + modelFileName + "  file Size : " + zipModelFile.length());
                SmartLog.d(TAG,
                    "unZip file name : " + modelFileName + "  The total time consuming : " + (endTime - startTime));
                // 删除解压的资源文件
                FileUtils.delete(zipModelFile);
                // The archive was deleted whether or not extraction worked, so after a failed
                // unzip the file must be downloaded again.
                if (!unzipTheFile) {
                    failCode = 4;
                    failReason = String.valueOf(4);
                    failLog = "file unZip fail !";
                }
            } else {
                // 资源文件在解压时未找到
                failLog = "resource file is not exists !";
            }
        } else {
            // 资源文件整体不存在，解压时未找到
            failLog = "parent file is not exists !";
        }
        // The per-file success flag is overwritten with the unzip result, so the tracking event
        // reports extraction, not just transfer.
        singleFileDownloadInfo.setDownloadWhetherSuccess(unzipTheFile);
        SmartLog.i(TAG, "decompression result : " + unzipTheFile);
        if (!unzipTheFile) {
            // 文件解压失败后整体判为下载失败
            singleFileDownloadInfo.setDownloadResultCode(failCode);
            singleFileDownloadInfo.setDownloadFailReason(failReason);
            SmartLog.e(TAG, "file unZip fail reason : " + failLog);
        }
        // 把模型的路径和版本进行保存
        if (singleFileDownloadInfo.getDownloadWhetherSuccess()) {
            // On success the New path and version are recorded under the archive's file name, with
            // the menu version taken from the file info.
            modelDownloadManager.saveNewModelStoragePath(singleFileDownloadInfo.getFileName(),
                singleFileDownloadInfo.getSaveFilePath());
            modelDownloadManager.saveModelVersion(singleFileDownloadInfo.getFileName(),
                singleFileDownloadInfo.getFileMenuVersion());
        } else {
            // 说明下载失败
            unzipResult.set(false);
            // On failure the shared result becomes false and the New version record for the file
            // is removed.
            modelDownloadManager.removeModelVersion(singleFileDownloadInfo.getFileName(), "New");
        }
    }

    /**
     * Copies a model's Old version and path into its New records; deleteNewModelData uses it for
     * models listed only in the Old menu.
     */
    public static void restoreOldModelPathAndVersion(ModelDownloadManager modelDownloadManager, String
        modelFileName) {
        // 加载模型时失败后，进行还原
        String oldModelVersion = modelDownloadManager.getOldModelVersionByName(modelFileName);
        String oldModelPathName = modelDownloadManager.getOldModelPathByName(modelFileName);
        modelDownloadManager.saveNewModelStorageVersion(modelFileName, oldModelVersion);
        modelDownloadManager.saveNewModelStoragePath(modelFileName, oldModelPathName);
    }

    /**
     * Plain assignment with no locking; it must be set before a download finishes for the deferred
     * path in downLoadFinishDisposeCallback to be taken.
     */
    public void registerModelStatusCallback(IModelStatusCallback statusCallback) {
        mModelStatusCallback = statusCallback;
    }
}
