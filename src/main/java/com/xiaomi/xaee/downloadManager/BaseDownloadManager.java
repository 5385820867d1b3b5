/*
 * Downloads a menu file that lists resources, then fetches the listed model files as one batch
 * after comparing each against the versions stored in preferences. Most steps go through
 * downloadManagerHandler on the main looper, chosen by message.what. Preference reads and writes
 * and file checks run on ThreadUtils or CompletableFuture workers, and the caller usually waits on
 * them with get(). The shared mDownLoadState decides which callback a result or failure reaches: 1
 * downloading, 2 checking for updates, 3 idle, 4 measuring the size still needed. Several finish
 * and failure paths set it back to 3. Subclasses supply the menu name, the storage directory and
 * the dealWith* hooks, and the "New" and "Old" preference keys let a downloaded set be copied over
 * and promoted above the previous one.
 */
package com.xiaomi.xaee.downloadManager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityAuthenticationResult;
import com.xiaomi.ai.baselibrary.utils.FileUtils;
import com.xiaomi.ai.baselibrary.utils.MemoryUtils;
import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.updatemanager.FileDownloadHelper;
import com.xiaomi.ai.updatemanager.listener.ResourceDownLoadListener;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.ModelData;
import com.xiaomi.ai.updatemanager.model.MultipleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.util.AuthenticationUtils;
import com.xiaomi.ai.updatemanager.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseDownloadManager {

    private final static String TAG = "AiSmartLog_BaseDownloadManager";

    // 1 下载中，2 检查更新中，3 空闲，4 检查所需下载大小中
    protected int mDownLoadState;
    /**
     * Last batch progress passed to dealWithDownloadProgress; MultipleFileDownloadListener
     * compares against it so the same percentage is reported only once in a row.
     */
    protected int mProgress;
    /**
     * Network type recorded when a retry is scheduled; NetworkSwitchCallable compares the current
     * type with it and refuses a retry after a switch onto mobile data.
     */
    protected CommonUtils.NetworkType mLastNetworkType;
    protected final Context mContext;
    /**
     * Synchronized list that case 4 walks to build the download batch; replaceResourceData swaps
     * entries in it by file name.
     */
    protected List<ModelData> mResourceList;
    /**
     * Compared with each requested name in requestResourceData, so it must be set before any
     * request is made: a match routes the reply to case 1 or 5, anything else goes to case 4.
     */
    protected String mMenuFileName;
    /**
     * App-private "resource_updated" directory; getSavePath builds every save path under it.
     */
    protected final File mResourceDownloadDir;
    /**
     * Guards the idle-to-checking transition in checkModelWhetherNeedUpdate, so only one caller
     * can start an update check.
     */
    protected final Object mLock = new Object();
    /**
     * Second segment of every path built by getSavePath, placed directly under
     * mResourceDownloadDir.
     */
    protected String mStorageDirectory;
    /**
     * Passed to the authentication tracking event that requestResourceData sends.
     */
    protected String mModelDownloadWay;
    /**
     * Collects the file infos of the current batch, both already present and freshly downloaded.
     * Case 4 creates it the first time and clears it on later batches, and
     * afterDownLoadFileVerification synchronizes on it, so case 4 must run before that method.
     */
    private List<SingleFileDownloadInfo> mModelStatisticalList;

    /**
     * Every message is handled on the main thread, so the steps of one flow run in the order they
     * were posted; long work is sent on to worker threads from here.
     */
    protected final Handler downloadManagerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            // The message codes are 0 request resource data, 1 menu list received, 2 start batch,
            // 3 menu follow-up, 4 model list received, 5 update check, 6 retry a failed download.
            switch (message.what) {
                case 0:
                    // 下载case 0
                    if (message.arg1 == 0) {
                        // With arg1 0, obj is one file name to request.
                        String path = (String) message.obj;
                        requestResourceData(path);
                    } else if (message.arg1 == 1 && message.obj instanceof List<?>) {
                        @SuppressWarnings("unchecked")
                        List<ModelData> modelDataList = (List<ModelData>) message.obj;
                        modelDataList.stream().filter(data -> data != null && data.getFileName() != null
                                && !TextUtils.isEmpty(data.getFileName())).forEach(
                                data -> BaseDownloadManager.this.requestResourceData(data.getFileName()));
                    }
                    break;
                case 1:
                    // 菜单文件请求完成，检查并下载case 1
                    @SuppressWarnings("unchecked")
                    List<ModelData> resourceList = (List<ModelData>) message.obj;
                    SmartLog.i(TAG, "statisticalMenuFileData");
                    // Each menu entry either posts message 3 right away when it is already
                    // current, or starts a single-file download whose listener posts 3 on success.
                    resourceList.forEach(data -> checkAndDownloadResource(BaseDownloadManager.this, data));
                    break;
                case 2: {
                    // 下载case 2
                    MultipleFileDownloadInfo multipleFileDownloadInfo = (MultipleFileDownloadInfo) message.obj;
                    // The batch comes from the end of case 4, posted as a separate message rather
                    // than called there directly.
                    downloadMultipleFileResource(multipleFileDownloadInfo);
                    break;
                }
                case 3:
                    // 处理后续菜单文件
                    dealWithMenuFileContent();
                    break;
                case 4:
                    // 模型资源列表case 4
                    @SuppressWarnings("unchecked")
                    List<ModelData> modelDataList = (List<ModelData>) message.obj;
                    // Back at idle means the flow has already ended, so a late reply is dropped
                    // before it can alter mResourceList.
                    if (mDownLoadState == 3) {
                        SmartLog.e(TAG, "mState is idle，The concurrent request exist " +
                                "failed !!!");
                        return;
                    }
                    // Each returned entry takes the place of the same-named entry and inherits its
                    // menu version, function, temp name and estimated size, which the reply does
                    // not carry.
                    modelDataList.forEach(data -> replaceResourceData(BaseDownloadManager.this, data));
                    // The batch is built only once no entry in mResourceList lacks a URL; until
                    // then each case 4 message just merges its entries and returns.
                    boolean modelResourceNoCheckedVersionIsFormal =
                            !mResourceList.stream().anyMatch(
                                    modelData -> {
                                        String url = modelData.getUrl();
                                        return url == null || TextUtils.isEmpty(url);
                                    });
                    if (!modelResourceNoCheckedVersionIsFormal) {
                        SmartLog.i(TAG, "predict download resource " +
                                "file number of > resource list !");
                        return;
                    }
                    List<SingleFileDownloadInfo> willDownLoadList = new ArrayList<>();
                    List<SingleFileDownloadInfo> noNeedDownLoadList = new ArrayList<>();
                    // AtomicLong only because the lambda below cannot assign to a local long.
                    AtomicLong downLoadSize = new AtomicLong();
                    //model filter, filter model needn't downLoad
                    mResourceList.forEach(modelData -> {
                        int menuVersion = modelData.getMenuModelVersion();
                        int fileDynamicListVersion = modelData.getFileVersion();
                        String modelFunction = modelData.getFunction();
                        int modelMenuVersion = modelData.getMenuVersion();
                        long modelSize = modelData.getEstimatedFileSize();
                        SingleFileDownloadInfo downloadInfo =
                                new SingleFileDownloadInfo();
                        downloadInfo.setDownloadUrl(modelData.getUrl());
                        downloadInfo.setFileName(modelData.getFileName());
                        downloadInfo.setTempFileName(modelData.getTempName());
                        downloadInfo.setExpectedFileSha1(modelData.getFileMD5());
                        downloadInfo.setFileServiceVersion(fileDynamicListVersion);
                        downloadInfo.setFileMenuVersion(menuVersion);
                        downloadInfo.setExpectedFileSize(modelSize);
                        // Models are saved under function/menuVersion, so the same file from
                        // different menu versions lands in different folders.
                        String path = getSavePath(modelFunction, modelMenuVersion);
                        SmartLog.i(TAG, "file " + modelData.getFileName() +
                                " save path " + path);
                        downloadInfo.setSaveFilePath(path);
                        if (whetherNeedDownLoad(modelData)) {
                            downLoadSize.addAndGet(modelSize);
                            willDownLoadList.add(downloadInfo);
                        } else {
                            noNeedDownLoadList.add(downloadInfo);
                        }
                    });
                    SmartLog.i(TAG, "need download size : " + willDownLoadList.size() +
                            " other list size : " + noNeedDownLoadList.size());
                    // Clearing keeps results from an earlier batch out of this batch's
                    // verification.
                    if (null == mModelStatisticalList) {
                        mModelStatisticalList = Collections.synchronizedList(new ArrayList<>());
                    } else {
                        synchronized (mModelStatisticalList) {
                            mModelStatisticalList.clear();
                        }
                    }
                    long size = downLoadSize.get();
                    // When only measuring, the summed size goes to the subclass and nothing is
                    // verified or downloaded.
                    if (mDownLoadState == 4) {
                        dealWithModelNeedDownloadSizeCallback(true, size);
                    } else {
                        // size不大于0时不进行可用内存大小判断
                        if (size > 0) {
                            // The free-space query runs on the common pool and is awaited; if it
                            // fails, retAvailableMemory stays 0, so any positive size fails the
                            // check below.
                            Future<Long> availableMemory =
                                    CompletableFuture.supplyAsync(MemoryUtils::getAvailableMemorySize);
                            long retAvailableMemory = 0L;
                            try {
                                retAvailableMemory = availableMemory.get();
                            } catch (ExecutionException | InterruptedException e) {
                                e.printStackTrace();
                            }
                            // 取需要下载的size的大小的2倍的可用内存作对比，可用内存不足，下载失败
                            if (retAvailableMemory < size * 2) {
                                SmartLog.e(TAG, "storage full !!! available memory size" +
                                        " : " + retAvailableMemory + " byte !");
                                downLoadFail(true, 2);
                                return;
                            }
                        }
                        // Files needing no download are added to the shared list now. The flag is
                        // true only when every entry is already current, in which case
                        // verification runs at once; otherwise they wait for
                        // MultipleFileDownloadListener to verify them together with the batch.
                        afterDownLoadFileVerification(noNeedDownLoadList,
                                noNeedDownLoadList.size() == mResourceList.size(), 0);

                        if (willDownLoadList.size() > 0) {
                            MultipleFileDownloadInfo multipleFileDownloadInfo = new MultipleFileDownloadInfo();
                            multipleFileDownloadInfo.setDownloadFileInfoList(willDownLoadList);
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = multipleFileDownloadInfo;
                            downloadManagerHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 5:
                    // 检查更新 case 5
                    @SuppressWarnings("unchecked")
                    List<ModelData> dataList = (List<ModelData>) message.obj;
                    // Runs on a worker because every entry reads a preference.
                    ThreadUtils.getInstance().executeAsyncRun(() -> {
                        AtomicBoolean needUpdate = new AtomicBoolean(false);
                        dataList.forEach(modelData -> {
                            String modelName = modelData.getFileName();
                            int serverFileVersion = modelData.getFileVersion();
                            int serverMenuVersion = modelData.getMenuModelVersion();
                            // Stored values look like "fileVersion;menuVersion". Any value without
                            // ';', including the "-1" returned for a missing key, counts as
                            // needing an update. Example: stored "3;5" against server file 3 and
                            // menu 6 sets the flag because 6 > 5.
                            String storageVersion = getNewModelVersionByName(modelName);
                            if (storageVersion.contains(";")) {
                                String[] split = storageVersion.split(";");
                                // Other split lengths, and values that fail to parse, leave the
                                // flag unchanged.
                                if (split.length == 2) {
                                    try {
                                        int storageFileVersion = Integer.parseInt(split[0]);
                                        int storageMenuVersion = Integer.parseInt(split[1]);
                                        if (serverFileVersion > storageFileVersion) {
                                            needUpdate.set(true);
                                        } else if (serverMenuVersion > storageMenuVersion) {
                                            needUpdate.set(true);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        SmartLog.e(TAG, "number format exception! split[0] : " + split[0]);
                                    }
                                }
                            } else {
                                needUpdate.set(true);
                            }
                        });
                        // isFinish true returns the state to idle once every entry has been
                        // checked.
                        updateResultCallback(needUpdate.get(), true);
                    });
                    break;
                case 6:
                    // Retries are posted by downLoadFileFailDoWith: arg1 2 carries a single menu
                    // file and arg1 3 a whole batch.
                    if (message.arg1 == 2) {
                        SingleFileDownloadInfo singleFileDownloadInfo = (SingleFileDownloadInfo) message.obj;
                        // A new listener wraps the same info object, so the retry count already
                        // raised carries over into the next failure check.
                        FileDownloadHelper.downLoadResourceDynamicListFile(mContext, singleFileDownloadInfo,
                                new SingleFileDownloadListener(BaseDownloadManager.this, singleFileDownloadInfo));
                    } else if (message.arg1 == 3) {
                        MultipleFileDownloadInfo multipleFileDownloadInfo = (MultipleFileDownloadInfo) message.obj;
                        downloadMultipleFileResource(multipleFileDownloadInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts idle. Directory creation runs on a worker and is not awaited.
     */
    protected BaseDownloadManager(Context context) {
        mContext = context;
        mResourceDownloadDir = context.getDir("resource_updated", 0);
        mDownLoadState = 3;
        if (!mResourceDownloadDir.exists()) {
            ThreadUtils.getInstance().executeAsyncRun(() -> {
                SmartLog.i(TAG, "resource download dir create whether success ： " + mResourceDownloadDir.mkdirs());
            });
        }
        SmartLog.i(TAG, "The resource download dir is " + mResourceDownloadDir);
        mResourceList = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * 检查并下载资源 （该方法需判断资源是否更新，未更新跳过下载；如果已更新，判断是否需要下载；最后再下载）
     *
     * @param baseDownloadManager 资源下载管理类
     * @param modelData           资源数据，包含下载资源的基本信息
     */
    public static void checkAndDownloadResource(BaseDownloadManager baseDownloadManager,
                                                ModelData modelData) {
        // A menu that is already current still posts message 3, so the subclass processes its
        // content without downloading it again.
        boolean isNeedDownLoad = baseDownloadManager.whetherNeedDownLoad(modelData);
        if (!isNeedDownLoad) {
            baseDownloadManager.downloadManagerHandler.sendEmptyMessage(3);
        } else {
            String modelName = modelData.getFileName();
            int serverVersion = modelData.getFileVersion();
            // The menu downloads to "<name>.temp", and renameFile later moves it to its final
            // name.
            modelData.setTempName(modelName + ".temp");
            SmartLog.i(TAG, "Check resource: " + modelName + " serverVersion: " + serverVersion);
            SingleFileDownloadInfo downloadInfo = new SingleFileDownloadInfo();
            downloadInfo.setFileName(modelName);
            downloadInfo.setTempFileName(modelData.getTempName());
            downloadInfo.setDownloadUrl(modelData.getUrl());
            downloadInfo.setExpectedFileSha1(modelData.getFileMD5());
            downloadInfo.setFileServiceVersion(serverVersion);
            // While measuring, the menu is saved under the fixed folder
            // checkDownloadSizeDirectory/0 rather than the version folder. Otherwise the path has
            // no function folder, e.g. getSavePath(null, 12) gives <root>/<storage>/12.
            String savePath = baseDownloadManager.mDownLoadState == 4 ?
                    baseDownloadManager.getSavePath("checkDownloadSizeDirectory", 0) :
                    baseDownloadManager.getSavePath(null, serverVersion);
            SmartLog.i(TAG, "file " + modelName + " save path " + savePath);
            downloadInfo.setSaveFilePath(savePath);
            FileDownloadHelper.downLoadResourceDynamicListFile(baseDownloadManager.mContext,
                    downloadInfo, new SingleFileDownloadListener(baseDownloadManager, downloadInfo));
        }
    }

    /**
     * Example: ("menu", "New") gives "menuVersionNew".
     */
    public static String getStorageVersionKey(String modelName, String separator) {
        return modelName + "Version" + separator;
    }

    /**
     * Example: ("menu", "Old") gives "menuDirOld".
     */
    public static String getStoragePathKey(String modelName, String separator) {
        return modelName + "Dir" + separator;
    }

    /**
     * 将数据列表中与给定 modelData 文件名相同的元素替换为 modelData
     *
     * @param baseDownloadManager base downLoad manager
     * @param modelData           要替换的数据
     */
    public static void replaceResourceData(BaseDownloadManager baseDownloadManager, ModelData modelData) {
        // Only the first entry whose name matches is replaced. When none matches, the list is
        // unchanged and modelData is not added.
        String oldModelName = modelData.getFileName();
        int replaceModelIndex = -1;
        for (int i = 0; i < baseDownloadManager.mResourceList.size(); i++) {
            ModelData tempData = baseDownloadManager.mResourceList.get(i);
            if (!tempData.getFileName().equals(oldModelName)) {
                continue;
            }
            // 保存旧模型数据
            int functionMenuVersion = tempData.getMenuModelVersion();
            String function = tempData.getFunction();
            String oldModelTempName = tempData.getTempName();
            int oldModelMenuVersion = tempData.getMenuVersion();
            long oldModelSize = tempData.getEstimatedFileSize();
            // 给新模型赋值
            modelData.setMenuModelVersion(functionMenuVersion);
            modelData.setFunction(function);
            modelData.setTempName(oldModelTempName);
            modelData.setMenuVersion(oldModelMenuVersion);
            modelData.setEstimatedFileSize(oldModelSize);

            // The new entry is appended before the old one is removed; appending at the end leaves
            // index i still pointing at the old entry.
            baseDownloadManager.mResourceList.add(modelData);
            replaceModelIndex = i;
            break;
        }
        if (-1 != replaceModelIndex) {
            baseDownloadManager.mResourceList.remove(replaceModelIndex);
        }
    }

    /**
     * concurrent request result callback
     *
     * @param isNeedUpdate upDate
     * @param isFinish     finish
     */
    protected final void updateResultCallback(boolean isNeedUpdate, boolean isFinish) {
        // With isFinish false the state is left as it is, e.g. while a download that rejected the
        // check is still running.
        SmartLog.i(TAG, "check model whether need update : " + isNeedUpdate);
        mDownLoadState = isFinish ? 3 : mDownLoadState;
        dealWithUpdateResult(isNeedUpdate);
    }

    protected final CommonUtils.NetworkType getNetworkType() {
        return CommonUtils.getNetworkType(mContext);
    }

    /**
     * "-1" stands for a missing key throughout this class, and saveNotNullValue removes a key when
     * given "-1".
     */
    private String getStringPreferenceValueByKey(String key) {
        return PreferenceUtils.getStringValue(mContext, key, "-1");
    }

    private boolean removePreferenceValueByKey(String key) {
        return PreferenceUtils.removeValue(mContext, key);
    }

    /**
     * obtain model storage path
     *
     * @param modelName model name
     * @param separator separator
     * @return storage path
     */
    protected final String getModelStoragePath(String modelName, String separator) {
        // Reads on a worker and blocks until done; a failed wait also yields "-1".
        String key = getStoragePathKey(modelName, separator);
        String storagePath;
        try {
            storagePath = ThreadUtils.getInstance().executeAsyncRun(() -> getStringPreferenceValueByKey(key))
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            storagePath = "-1";
        }
        return storagePath;
    }

    /**
     * obtain old model version
     *
     * @param name name
     * @return model version
     */
    protected final String getOldModelVersionByName(String name) {
        // "Old" keys hold the set promoted by deleteOldModelData, and "New" keys the most recently
        // downloaded one.
        String key = getStorageVersionKey(name, "Old");
        return getStringPreferenceValueByKey(key);
    }

    /**
     * obtain new model version
     *
     * @param name name
     * @return model version
     */
    protected final String getNewModelVersionByName(String name) {
        String key = getStorageVersionKey(name, "New");
        return getStringPreferenceValueByKey(key);
    }

    /**
     * obtain new model path
     *
     * @param name name
     * @return model path
     */
    protected final String getNewModelPathByName(String name) {
        String key = getStoragePathKey(name, "New");
        return getStringPreferenceValueByKey(key);
    }

    /**
     * obtain old model path
     *
     * @param name name
     * @return model path
     */
    protected final String getOldModelPathByName(String name) {
        String key = getStoragePathKey(name, "Old");
        return getStringPreferenceValueByKey(key);
    }

    /**
     * get all model name
     * @param modelPreference model preference
     * @return list
     */
    protected abstract List<String> getAllModelName(String modelPreference);

    /**
     * get menu file version
     * @return file version
     */
    protected abstract int getMenuFileVersion();

    /**
     * 获取模型所属功能
     *
     * @param modelName 模型名称
     * @return returns function
     */
    protected abstract String getModelFunctionByName(String modelName);

    /**
     * download multiple file resource
     *
     * @param multipleFileDownloadInfo multipleFileDownloadInfo
     */
    private void downloadMultipleFileResource(MultipleFileDownloadInfo multipleFileDownloadInfo) {
        // The listener reports progress and, on completion, either starts verification or goes to
        // downLoadFileFailDoWith.
        SmartLog.i(TAG, "downloadMultipleFileResource");
        FileDownloadHelper.downLoadModelResourceFile(mContext, multipleFileDownloadInfo,
                new MultipleFileDownloadListener(this, multipleFileDownloadInfo));
    }

    /**
     * handle a failed download: retry when the network allows it, otherwise report the failure
     *
     * @param downloadResultInfo download result info
     */
    final void downLoadFileFailDoWith(DownloadResultInfo downloadResultInfo) {
        // Result code 3 is a cancel: it is tracked and the state returns to idle without calling
        // dealWithDownloadFail or retrying.
        int downloadResultCode = downloadResultInfo.getDownloadResultCode();
        if (downloadResultCode == 3) {
            SmartLog.i(TAG, "downLoad model cancel ");
            dealWithDownloadOneTrack(downloadResultInfo, "cancelDownload");
            mDownLoadState = 3;
            return;
        }
        // A retry is attempted only while retryCount is below 3 and the network check allows it.
        if (downloadResultInfo.getRetryCount() < 3) {
            boolean isNetworkTypeAdaptable;
            // The network check runs on a worker; any failure while waiting counts as not allowed.
            try {
                isNetworkTypeAdaptable = ThreadUtils.getInstance()
                        .executeAsyncRun(new NetworkSwitchCallable(this), 1000L).get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                isNetworkTypeAdaptable = false;
            }
            if (isNetworkTypeAdaptable) {
                SmartLog.i(TAG, "download abnormal,retry!");
                Message message = Message.obtain();
                // The info is reset and its count raised before resending, and for a batch every
                // child is reset too, so no earlier per-file result carries into the retry.
                downloadResultInfo.resetDownloadResultInfo();
                downloadResultInfo.addRetryCount();
                if (downloadResultInfo instanceof SingleFileDownloadInfo) {
                    message.arg1 = 2;
                } else if (downloadResultInfo instanceof MultipleFileDownloadInfo) {
                    message.arg1 = 3;
                    ((MultipleFileDownloadInfo) downloadResultInfo).getDownloadFileInfoList()
                            .forEach(DownloadResultInfo::resetDownloadResultInfo);
                }
                // Records the current network so the next NetworkSwitchCallable compares against
                // it.
                mLastNetworkType = getNetworkType();
                message.obj = downloadResultInfo;
                message.what = 6;
                downloadManagerHandler.sendMessage(message);
                return;
            }
        }
        // Used only to build the network-switch reason below.
        String fileType = downloadResultInfo instanceof MultipleFileDownloadInfo ? "model" : "menu";
        int failCode;
        String failReason;
        // Result codes 0 and 1 become fail code 1 with reason "no network!"; any other code
        // becomes 7 with the library's reason.
        if (downloadResultCode != 1 && downloadResultCode != 0) {
            failReason = downloadResultInfo.getDownloadFailReason();
            failCode = 7;
        } else {
            failReason = String.valueOf(1);
            downloadResultInfo.setDownloadFailReason("no network!");
            failCode = 1;
        }
        // With retries left, the only way to get here is a refused network check, so a move onto
        // mobile data is reported as code 7 with reason "modelNetworkSwitchFail" or
        // "menuNetworkSwitchFail".
        if (downloadResultInfo.getRetryCount() < 3) {
            CommonUtils.NetworkType networkType = getNetworkType();
            if (networkType == CommonUtils.NetworkType.DATA && mLastNetworkType != CommonUtils.NetworkType.DATA) {
                failReason = fileType + "NetworkSwitchFail";
                downloadResultInfo.setDownloadFailReason("switch to the data network");
                failCode = 7;
            }
        }
        dealWithDownloadOneTrack(downloadResultInfo, failReason);
        downLoadFail(true, failCode);
        SmartLog.e(TAG, "downLoad model file is fail,fail reason : " + downloadResultInfo.getDownloadFailReason());
    }

    /**
     * after finish download file verification dealWith
     *
     * @param downloadFileInfoList  downLoadFileInfoList
     * @param fileVerificationState fileVerificationState
     * @param retryCount            download retry count
     */
    final void afterDownLoadFileVerification(List<SingleFileDownloadInfo> downloadFileInfoList,
                                             boolean fileVerificationState, int retryCount) {
        // Every call adds its infos to the shared list, but only a call with fileVerificationState
        // true starts verifying and renaming the whole list.
        SmartLog.i(TAG, "afterDownLoadFileVerification");
        synchronized (mModelStatisticalList) {
            mModelStatisticalList.addAll(downloadFileInfoList);
        }
        if (!fileVerificationState) {
            return;
        }
        SmartLog.i(TAG, "after download file verification param retryCount : " + retryCount);
        // Runs on a worker while holding the list lock, so a concurrent addAll waits until the
        // pass ends.
        ThreadUtils.getInstance().executeAsyncRun(() -> {
            synchronized (mModelStatisticalList) {
                // Three outcomes: null when no temp file was found at all, true when every
                // existing file passed, false when at least one failed.
                AtomicReference<Boolean> renameAllIsSuccess = new AtomicReference<>(null);
                // Entries without a temp file are skipped; they are neither verified nor counted
                // as failures.
                mModelStatisticalList.stream().filter(downLoadModelInfo -> {
                    boolean isFileExists = new File(downLoadModelInfo.getSaveFilePath(),
                            downLoadModelInfo.getTempFileName()).exists();
                    SmartLog.i(TAG, "before rename check file whether exist : " + isFileExists);
                    // The stream takes each entry through the filter and then forEach before the
                    // next, so a later file must not turn an earlier failure back into success.
                    if (isFileExists) {
                        renameAllIsSuccess.compareAndSet(null, true);
                    }
                    return isFileExists;
                }).forEach(downLoadModelInfo -> {
                    modelFileVerification(downLoadModelInfo);
                    // As for the menu file, only a verified file is renamed, so a checksum
                    // mismatch keeps its own fail code (6).
                    if (downLoadModelInfo.getDownloadWhetherSuccess()) {
                        renameFile(downLoadModelInfo);
                    }
                    // only after success updated model cache version and model storage path
                    if (downLoadModelInfo.getDownloadWhetherSuccess()) {
                        saveNewModelStorageVersion(downLoadModelInfo.getFileName(),
                                String.valueOf(downLoadModelInfo.getFileServiceVersion()));
                    } else {
                        renameAllIsSuccess.set(false);
                    }
                });
                SmartLog.i(TAG, "rename result : " + renameAllIsSuccess);
                // The whole list goes to the subclass, skipped entries included.
                dealWithOtherOperationsAfterDownload(mModelStatisticalList,
                        renameAllIsSuccess.get(), retryCount);
            }
        });
    }

    /**
     * 处理下载失败
     */
    protected final void downLoadFail(boolean isFinish, int downLoadReturnCode) {
        // isFinish false is used when a new request is rejected while another flow runs, so that
        // flow's state is kept.
        SmartLog.e(TAG, "downLoad fail, error code : " + downLoadReturnCode);
        if (isFinish) {
            mDownLoadState = 3;
        }
        dealWithDownloadFail(downLoadReturnCode);
    }

    protected final void downloadComplete() {
        mDownLoadState = 3;
        dealWithDownloadComplete();
    }

    /**
     * file model verification, verification method is obtain MD5 of the model file to verification
     *
     * @param downLoadModelInfo downLoadModelInfo
     */
    final void modelFileVerification(SingleFileDownloadInfo downLoadModelInfo) {
        // A missing folder, a missing temp file or an empty expected hash gives code 7 with reason
        // "MD5ResourcesEmpty". A hash mismatch gives code 6 with reason "6". The temp file is
        // deleted on an empty hash or a mismatch. The hash is compared without regard to case.
        SmartLog.i(TAG, "modelFileVerification");
        boolean fileVerificationState = false;
        String failReason = "MD5ResourcesEmpty";
        int resultCode = 7;
        String temp = "";
        File parentFilePath = new File(downLoadModelInfo.getSaveFilePath());
        if (!parentFilePath.exists()) {
            temp = "parent file is not exists !";
        } else {
            File tempFilePath = new File(parentFilePath, downLoadModelInfo.getTempFileName());
            if (!tempFilePath.exists()) {
                temp = "temp file is not exists !";
            } else {
                String expectedModelMD5 = downLoadModelInfo.getExpectedFileSha1();
                if (null == expectedModelMD5 || TextUtils.isEmpty(expectedModelMD5)) {
                    temp = "expected file MD5 is null !";
                    FileUtils.delete(tempFilePath);
                } else if (!expectedModelMD5.equalsIgnoreCase(CommonUtils.MD5(tempFilePath))) {
                    temp = "expected File MD5 not equals downLoad file MD5 !";
                    FileUtils.delete(tempFilePath);
                    resultCode = 6;
                    failReason = String.valueOf(6);
                } else {
                    fileVerificationState = true;
                }
            }
        }
        downLoadModelInfo.setDownloadWhetherSuccess(fileVerificationState);
        SmartLog.i(TAG, "model file verification result : " + fileVerificationState);
        if (!fileVerificationState) {
            downLoadModelInfo.setDownloadResultCode(resultCode);
            downLoadModelInfo.setDownloadFailReason(failReason);
            SmartLog.e(TAG, "verification MD5 fail reason : " + temp);
        }
    }

    /**
     * rename file based on temp file
     *
     * @param downLoadModelInfo downLoadModelInfo
     */
    final void renameFile(SingleFileDownloadInfo downLoadModelInfo) {
        // An existing target is deleted only when a temp file is present, so a missing temp file
        // leaves the previous file in place. A failed rename deletes the temp file, and every
        // failure is reported as code 7.
        boolean renamed = false;
        String failReason = "RenameResourcesEmpty";
        String failDetail = "";
        File file = new File(downLoadModelInfo.getSaveFilePath());
        if (!file.exists()) {
            failDetail = "parent file is not exists !";
        } else {
            File tempFile = new File(file, downLoadModelInfo.getTempFileName());
            File targetFile = new File(file, downLoadModelInfo.getFileName());
            if (targetFile.exists() && tempFile.exists()) {
                SmartLog.i(TAG, "resource file exists, delete resource. result : " + targetFile.delete());
            }
            if (!tempFile.exists()) {
                failDetail = "temp file is not exists !";
            } else {
                renamed = tempFile.renameTo(targetFile);
                if (!renamed) {
                    failDetail = "temp file rename fail !";
                    FileUtils.delete(tempFile);
                    failReason = "RenameFail";
                }
            }
        }
        SmartLog.i(TAG, "rename success : " + renamed);
        downLoadModelInfo.setDownloadWhetherSuccess(renamed);
        if (!renamed) {
            downLoadModelInfo.setDownloadResultCode(7);
            downLoadModelInfo.setDownloadFailReason(failReason);
            SmartLog.e(TAG, "file rename fail reason : " + failDetail);
        }
    }

    /**
     * append menu version to the stored new model version
     *
     * @param modelName   model name
     * @param menuVersion menu version
     */
    protected final void saveModelVersion(String modelName, int menuVersion) {
        // Appends the menu version to the stored file version: "12" becomes "12;3" for menu
        // version 3, and a missing key gives "-1;3".
        SmartLog.i(TAG, "save file : " + modelName + " file version !");
        String key = getStorageVersionKey(modelName, "New");
        Future task = ThreadUtils.getInstance().executeAsyncRun(() -> getStringPreferenceValueByKey(key));
        String storageVersion;
        try {
            storageVersion = (String) task.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            storageVersion = "";
        }
        saveNotNullValue(key, new StringBuffer(storageVersion).append(";").append(menuVersion).toString());
    }

    /**
     * save local preference based on confirm new model version
     *
     * @param modelName      model name
     * @param modelVersion   model version
     */
    protected final void saveNewModelStorageVersion(String modelName, String modelVersion) {
        String key = getStorageVersionKey(modelName, "New");
        saveNotNullValue(key, modelVersion);
    }

    /**
     * save old model storage version
     *
     * @param modelName    model name
     * @param modelVersion model version
     */
    protected final void saveOldModelStorageVersion(String modelName, String modelVersion) {
        String key = getStorageVersionKey(modelName, "Old");
        saveNotNullValue(key, modelVersion);
    }

    /**
     * save new model storage path
     *
     * @param modelName Model name
     * @param path      Model path
     */
    protected final void saveNewModelStoragePath(String modelName, String path) {
        String key = getStoragePathKey(modelName, "New");
        saveNotNullValue(key, path);
    }

    /**
     * save old model storage path
     *
     * @param modelName model name
     * @param path      model path
     */
    protected final void saveOldModelStoragePath(String modelName, String path) {
        String key = getStoragePathKey(modelName, "Old");
        saveNotNullValue(key, path);
    }

    /**
     * Blocks until the write is done. A null or empty value writes nothing, and "-1" removes the
     * key instead, matching the read default.
     */
    private void saveNotNullValue(String key, String value) {
        SmartLog.i(TAG, "save preference : " + key + " version : " + value);
        try {
            ThreadUtils.getInstance().executeAsyncRun(() -> {
                boolean isSaveSuccess = false;
                if (key != null && value != null && !TextUtils.isEmpty(value)
                        && !"-1".equals(value)) {
                    isSaveSuccess = PreferenceUtils.setStringValue(mContext, key, value);
                }
                if ("-1".equals(value)) {
                    isSaveSuccess = removePreferenceValueByKey(key);
                }
                return isSaveSuccess;
            }).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored "file;menu" pair needs a download when the server file version or menu version is
     * higher. A plain number is compared with the file version only, so the "-1" default makes any
     * version of 0 or above download. A value that cannot be parsed means no download.
     */
    private boolean whetherNeedDownLoad(ModelData modelData) {
        boolean isNeedDownLoad = false;
        Future<String> task = CompletableFuture.supplyAsync(() -> getNewModelVersionByName(modelData.getFileName()),
                ThreadUtils.getInstance().getExecutors());
        int newModelVersion = modelData.getFileVersion();
        int newModelMenuVersion = modelData.getMenuModelVersion();
        String localModelVersion = "";
        try {
            localModelVersion = task.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        if (localModelVersion.contains(";")) {
            String[] split = localModelVersion.split(";");
            if (split.length == 2) {
                try {
                    int localFileMenuVersion = Integer.parseInt(split[0]);
                    int localMenuVersion = Integer.parseInt(split[1]);
                    if (newModelVersion > localFileMenuVersion) {
                        isNeedDownLoad = true;
                    } else if (newModelMenuVersion > localMenuVersion) {
                        isNeedDownLoad = true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    SmartLog.e(TAG, "number format exception! split[0] : " + split[0]);
                }
            }
        } else {
            try {
                int localVersion = Integer.parseInt(localModelVersion);
                isNeedDownLoad = newModelVersion > localVersion;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                SmartLog.e(TAG, "number format exception! local version : " + localModelVersion);
            }
        }
        SmartLog.i(TAG, "isNeedDownLoad : " + isNeedDownLoad);
        return isNeedDownLoad;
    }


    /**
     * request resource data
     *
     * @param downLoadFileName name of the file whose resource data is requested
     */
    protected final void requestResourceData(String downLoadFileName) {
        // Authentication comes first and its result is always tracked. A failure ends the current
        // flow according to the state: code 2 gets update false, code 4 gets size -1, and anything
        // else gets downLoadFail(true, 5).
        SmartLog.i(TAG, "requestResourceData downLoadFileName : " + downLoadFileName);
        AuthenticationUtils instance = AuthenticationUtils.getInstance(mContext);
        instance.initAuthenticationEngine(new AuthenticationUtils.AuthorizationListener() {
            @Override
            public void onAuthorizationFinish(boolean success) {
                new EntityAuthenticationResult(mModelDownloadWay, success,
                        downLoadFileName).track(mContext);
                if (!success) {
                    SmartLog.e(TAG, "request resource data authorization fail!");
                    if (mDownLoadState == 2) {
                        updateResultCallback(false, true);
                    } else if (mDownLoadState == 4) {
                        dealWithModelNeedDownloadSizeCallback(true, -1L);
                    } else {
                        downLoadFail(true, 5);
                    }
                    return;
                }
                // The list of resources comes back to the main thread as a handler message rather
                // than being handled in this callback.
                FileDownloadHelper.requestResourceData(mContext, downLoadFileName,
                        new ResourceDownLoadListener() {
                            @Override
                            public void onResourceDownLoadFinish(List<ModelData> modelDataList) {
                                SmartLog.i(TAG, "resourceList size = " + modelDataList.size());
                                Message message = Message.obtain();
                                message.obj = modelDataList;
                                // 下载的是否是模型菜单文件
                                if (mMenuFileName.equals(downLoadFileName)) {
                                    // 检查更新状态
                                    if (mDownLoadState == 2) {
                                        message.what = 5;
                                    } else {
                                        message.what = 1;
                                    }
                                } else {
                                    message.what = 4;
                                }
                                SmartLog.i(TAG, "message what = " + message.what);
                                downloadManagerHandler.sendMessage(message);
                            }

                            @Override
                            public void onResourceDownLoadFail(String errorReason) {
                                SmartLog.e(TAG, "resource request fail , error reason" +
                                        " : " + errorReason);
                                if (mDownLoadState == 2) {
                                    updateResultCallback(false, true);
                                } else if (mDownLoadState == 4) {
                                    dealWithModelNeedDownloadSizeCallback(true, -1L);
                                } else {
                                    downLoadFail(true, 7);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 处理菜单文件后续内容
     */
    protected abstract void dealWithMenuFileContent();

    /**
     * 下载完成，处理单元化逻辑, 触发callback
     */
    protected abstract void dealWithDownloadComplete();

    /**
     * 下载失败，处理单元化逻辑, 触发callback
     */
    protected abstract void dealWithDownloadFail(int type);

    /**
     * 下载过程中，处理单元化逻辑
     */
    protected abstract void dealWithDownloadProgress(int progress);

    /**
     * 获取模型大小回调，处理单元化逻辑
     */
    protected void dealWithModelNeedDownloadSizeCallback(boolean success, long size) {

    }

    /**
     * 文件下载完成后，继续处理后续逻辑
     */
    protected abstract void dealWithOtherOperationsAfterDownload(
            List<SingleFileDownloadInfo> downloadFileInfoList, Boolean renameAllIsSuccess, int retryCount);

    /**
     * 检测模型是否需要更新的回调
     */
    protected abstract void dealWithUpdateResult(boolean isNeedUpdate);

    /**
     * Asynchronous processing statistics
     */
    protected abstract void dealWithDownloadOneTrack(
            DownloadResultInfo downLoadModelInfo, String errorReason);

    /**
     * copy old model to new path
     * @return result
     */
    protected final boolean copyOldModelToNewPathByThread() {
        // Runs on a worker and blocks until done; false also covers a failed wait. With no old
        // menu path there is nothing to copy, and it returns true.
        SmartLog.i(TAG, "copyOldModelToNewPathByThread");
        boolean isSuccess = false;
        try {
            Future<Boolean> future = ThreadUtils.getInstance().executeAsyncRun(() -> {
                SmartLog.i(TAG, "copyOldModelToNewPath");
                String oldMenuPath = getOldModelPathByName(mMenuFileName);
                if ("-1".equals(oldMenuPath)) {
                    SmartLog.i(TAG, "copyOldModelToNewPath: old model not exist!");
                    return true;
                }
                List<String> oldModelNames = getAllModelName("Old");
                int menuVersion = getMenuFileVersion();
                boolean isCopyResult = true;
                // Only names present in both the New and Old sets are considered. It stops at the
                // first failed copy and returns false, keeping the paths already saved for earlier
                // models.
                for (String modelName : getAllModelName("New")) {
                    String newModelVersion = getNewModelVersionByName(modelName);
                    String newModelPath = getNewModelPathByName(modelName);
                    SmartLog.i(TAG, "new model version : " + newModelVersion);
                    SmartLog.i(TAG, "new model storage path : " + newModelPath);
                    // 新模型在旧模型中存在
                    if (oldModelNames.contains(modelName)) {
                        String oldModelVersion = getOldModelVersionByName(modelName);
                        String oldModelPath = getOldModelPathByName(modelName);
                        SmartLog.i(TAG, "old model version : " + oldModelVersion);
                        SmartLog.i(TAG, "old model storage path : " + oldModelPath);
                        // 新模型在旧模型仓中不存在
                        if ("-1".equals(oldModelVersion)
                                && "-1".equals(oldModelPath)) {
                            SmartLog.i(TAG, "copyOldModelToNewPath: model " + modelName + "not exits!");
                            continue;
                        }
                        // 模型存放路径和版本不变，才会进行新旧模型复制
                        if (newModelPath.equals(oldModelPath) && newModelVersion.equals(oldModelVersion)) {
                            String function = getModelFunctionByName(modelName);
                            // 新的保存路径
                            String newModelSavePath = getSavePath(function, menuVersion);
                            // A missing old file also counts as failure and ends the loop.
                            File oldModelFile = new File(oldModelPath);
                            if (oldModelFile.exists()) {
                                File newFilePath = new File(newModelSavePath);
                                if (!newFilePath.exists()) {
                                    SmartLog.i(TAG, "create save folder : " + newFilePath.mkdirs());
                                }
                                boolean copyNewPathResult = true;
                                // 如果模型是文件
                                if (!oldModelFile.isDirectory()) {
                                    // old file exist && is a file
                                    if (oldModelFile.isFile()) {
                                        // A single file is copied under its model name and checked
                                        // by MD5; a null old hash counts as a mismatch, and the
                                        // copy is deleted.
                                        File newFile = new File(newFilePath, modelName);
                                        copyNewPathResult = FileUtils.copyFile(oldModelFile, newFile);
                                        if (copyNewPathResult) {
                                            String oldModelMd5 = CommonUtils.MD5(oldModelFile);
                                            String newCopedModelMd5 = CommonUtils.MD5(newFile);
                                            if (null == oldModelMd5 || !oldModelMd5.equals(newCopedModelMd5)) {
                                                // new file delete
                                                SmartLog.i(TAG, "md5 verify not pass !");
                                                FileUtils.delete(newFile);
                                                copyNewPathResult = false;
                                            } else {
                                                SmartLog.i(TAG, "md5 verify pass !");
                                            }
                                        }
                                    }
                                } else {
                                    // old folder exist && is a folder
                                    copyNewPathResult = FileUtils.copyFolder(oldModelFile.getAbsolutePath(),
                                            newFilePath.getAbsolutePath());
                                    if (copyNewPathResult) {
                                        File[] oldFiles = oldModelFile.listFiles();
                                        File[] newFiles = newFilePath.listFiles();
                                        if (null == oldFiles || null == newFiles || oldFiles.length != newFiles.length) {
                                            SmartLog.i(TAG, "folder verify not pass !");
                                            // new folder delete
                                            FileUtils.delete(newFilePath);
                                            copyNewPathResult = false;
                                        } else {
                                            HashMap oldMap = getFolderAllFileMd5(oldModelFile, new HashMap<>());
                                            HashMap copyMap = getFolderAllFileMd5(newFilePath, new HashMap<>());
                                            if (!oldMap.equals(copyMap)) {
                                                SmartLog.i(TAG, "folder md5 verify not pass !");
                                                // new folder delete
                                                FileUtils.delete(newFilePath);
                                                copyNewPathResult = false;
                                            }
                                        }
                                    }
                                }

                                SmartLog.i(TAG, "copy folder result : " + copyNewPathResult);
                                if (copyNewPathResult) {
                                    // 更新新路径到仓
                                    saveNewModelStoragePath(modelName, newModelSavePath);
                                } else {
                                    isCopyResult = false;
                                    break;
                                }
                            } else {
                                isCopyResult = false;
                                break;
                            }
                        } else if (!newModelPath.equals(oldModelPath)) {
                            if (!newModelVersion.equals(oldModelVersion)) {
                                continue;
                            }
                            continue;
                        }
                    }
                }

                return isCopyResult;
            });
            // waiting for completion
            isSuccess = future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * delete old model data
     * @return result
     */
    protected final boolean deleteOldModelData() {
        // Promotes the New set to Old and blocks until done. On the first run, when there is no
        // old menu path, it only copies the New values into Old keys and deletes nothing.
        boolean isSuccess = false;
        try {
            Future<Boolean> future = ThreadUtils.getInstance().executeAsyncRun(() -> {
                SmartLog.i(TAG, "deleteOldModel");
                List<String> newModelNames = getAllModelName("New");
                // Despite its name this holds the menu's New version, which becomes its Old
                // version below.
                String oldMenuVersion = getNewModelVersionByName(mMenuFileName);
                String oldMenuPath = getOldModelPathByName(mMenuFileName);
                String newMenuPath = getNewModelPathByName(mMenuFileName);
                if ("-1".equals(oldMenuPath)) {
                    SmartLog.i(TAG, "deleteOldModel, old model not exits!");
                    // 将菜单信息存入旧路径用于保存
                    saveOldModelStorageVersion(mMenuFileName, oldMenuVersion);
                    saveOldModelStoragePath(mMenuFileName, newMenuPath);

                    newModelNames.forEach(item -> {
                        String newModelVersion = getNewModelVersionByName(item);
                        String newModelPath = getNewModelPathByName(item);
                        // 在仓中进行新旧模型保存
                        saveOldModelStorageVersion(item, newModelVersion);
                        saveOldModelStoragePath(item, newModelPath);
                    });
                    return true;
                }
                List<String> oldModelNames = getAllModelName("Old");
                // Each old model's file or folder is deleted and then its Old keys take the New
                // values. The first failed delete returns false, leaving earlier models already
                // promoted.
                for (String name : oldModelNames) {
                    // 删除旧模型
                    String oldModelPath = getOldModelPathByName(name);
                    File oldModelFile = new File(oldModelPath);
                    boolean deleteResult = FileUtils.delete(oldModelFile);
                    if (!deleteResult) {
                        SmartLog.e(TAG, "model : " + name + " delete fail!");
                        return false;
                    } else {
                        String newModelVersion = getNewModelVersionByName(name);
                        String newModelPath = getNewModelPathByName(name);
                        // 在仓中进行新旧模型保存
                        saveOldModelStorageVersion(name, newModelVersion);
                        saveOldModelStoragePath(name, newModelPath);
                    }
                }
                // 新增模型，将新模型信息存为旧模型信息
                newModelNames.stream().filter(modelName -> !oldModelNames.contains(modelName)).forEach(modelName -> {
                    SmartLog.i(TAG, "deleteOldModel, new model in model package!");
                    String newModelPath = getNewModelPathByName(modelName);
                    String newModelVersion = getNewModelVersionByName(modelName);
                    saveOldModelStoragePath(modelName, newModelPath);
                    saveOldModelStorageVersion(modelName, newModelVersion);
                });

                // delete old menu file
                File oldMenuPathFile = new File(oldMenuPath);
                boolean deleteResult = true;
                if (oldMenuPathFile.exists()) {
                    SmartLog.i(TAG, "deleteOldModel, delete old menu file!");
                    deleteResult = FileUtils.delete(oldMenuPathFile);
                }
                if (deleteResult) {
                    // 在仓中进行新旧模型路径下菜单文件保存
                    SmartLog.i(TAG, "deleteOldModel, synchronous model path!");
                    saveOldModelStoragePath(mMenuFileName, newMenuPath);
                    saveOldModelStorageVersion(mMenuFileName, oldMenuVersion);
                }

                return deleteResult;
            });
            // waiting for completion
            isSuccess = future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Example: storage "asr", function "wake", version 5 gives <root>/asr/wake/5; a null or empty
     * function gives <root>/asr/5.
     */
    protected final String getSavePath(String function, int modelVersion) {
        String functionSubfolder = "";
        if (function != null && !TextUtils.isEmpty(function)) {
            functionSubfolder = function + File.separatorChar;
        }
        return mResourceDownloadDir.getAbsolutePath() + File.separatorChar
                + mStorageDirectory + File.separatorChar + functionSubfolder + modelVersion;
    }

    /**
     * remove model storage version
     *
     * @param name      name
     * @param separator separator
     */
    protected final void removeModelVersion(String name, String separator) {
        removePreferenceValueByKey(getStorageVersionKey(name, separator));
    }

    /**
     * remove model storage path
     *
     * @param name name
     * @param separator separator
     */
    protected final void removeModelStoragePath(String name, String separator) {
        removePreferenceValueByKey(getStoragePathKey(name, separator));
    }

    /**
     * Collects file-name-to-MD5 pairs recursively. Keys are bare file names, so a later file
     * overwrites an earlier one with the same name in another subfolder. A missing path returns
     * the map unchanged.
     */
    private HashMap<String, String> getFolderAllFileMd5(File folderPath, HashMap<String, String> fileMap) {
        if (!folderPath.exists()) {
            return fileMap;
        }
        if (fileMap == null) {
            fileMap = new HashMap<>();
        }
        if (folderPath.isFile()) {
            String fileName = folderPath.getName();
            fileMap.put(fileName, CommonUtils.MD5(folderPath));
        } else if (folderPath.isDirectory()) {
            File[] files = folderPath.listFiles();
            if (null == files) {
                return fileMap;
            }
            // A final copy so the lambda can capture it.
            HashMap<String, String> resultMap = fileMap;
            Arrays.stream(files).forEach(item -> {
                if (item.isDirectory()) {
                    getFolderAllFileMd5(item, resultMap);
                } else {
                    String fileName = item.getName();
                    resultMap.put(fileName, CommonUtils.MD5(item));
                }
            });
        }
        return fileMap;
    }

    /**
     * Looks for a pending job with this id here, then posts JobScheduleRunnable to the main
     * handler, which schedules only when none was found.
     */
    protected final void setJobScheduler(int jobID) {
        SmartLog.i(TAG, "set job scheduler for update");
        Context context = mContext;
        SmartLog.i("AiSmartLog_JobScheduleService", "whether isExistJobID  jobID：" + jobID);
        List<JobInfo> allPendingJobs =
                ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        boolean isExistJobID = false;
        if (allPendingJobs != null) {
            for (JobInfo jobInfo : allPendingJobs) {
                if (jobInfo.getId() == jobID) {
                    isExistJobID = true;
                    break;
                }
            }
        }
        SmartLog.i(TAG, "The job schedule has been exist is " + isExistJobID);
        downloadManagerHandler.post(new JobScheduleRunnable(this, isExistJobID, jobID));
    }

    /**
     * Passes only with a network and a state outside 1, 2 and 4. No network fails with code 1 and
     * resets to idle; a busy state fails with code 3, 8 or 9 without reset, so the running flow
     * keeps its state. It does not change the state on success.
     */
    protected final boolean checkWhetherCanDownload() {
        SmartLog.i(TAG, "checkWhetherCanDownload");
        CommonUtils.NetworkType networkType = getNetworkType();
        if (CommonUtils.NetworkType.NONE == networkType) {
            SmartLog.e(TAG, "netWork environment is NONE!!!");
            downLoadFail(true, 1);
            return false;
        }
        if (mDownLoadState == 1) {
            SmartLog.e(TAG, "mModelResourceDownLoadState is downLoading，" +
                    "do not downLoad again !!!");
            downLoadFail(false, 3);
            return false;
        }
        if (mDownLoadState == 2) {
            SmartLog.e(TAG, "mModelResourceDownLoadState is check update，" +
                    "please download later !!!");
            downLoadFail(false, 8);
            return false;
        }
        if (mDownLoadState == 4) {
            SmartLog.e(TAG, "mModelResourceDownLoadState is check need download " +
                    "size，please download later !!!");
            downLoadFail(false, 9);
            return false;
        }
        return true;
    }

    public final void checkModelWhetherNeedUpdate(String downloadWay) {
        SmartLog.i(TAG, "check model update!");
        CommonUtils.NetworkType networkType = getNetworkType();
        // Each early exit except the state 2 one answers through updateResultCallback; a check
        // already running will deliver its own result.
        if (networkType == CommonUtils.NetworkType.NONE) {
            SmartLog.i(TAG, "netWork environment is NONE! don't check update !");
            updateResultCallback(false, true);
            return;
        }
        if (mDownLoadState == 1) {
            SmartLog.i(TAG, "model downloading is being，not need updated !");
            updateResultCallback(false, false);
            return;
        }
        if (mDownLoadState == 2) {
            SmartLog.i(TAG, "model check update is being，not need repeat check !");
            return;
        }
        if (mDownLoadState == 4) {
            SmartLog.i(TAG, "model check need download size is being，don't check update !");
            updateResultCallback(false, false);
            return;
        }

        // The state is read again under the lock so that only one caller moves it from 3 to 2 and
        // requests the menu.
        synchronized (mLock) {
            // check download state check
            if (mDownLoadState == 3) {
                mDownLoadState = 2;
                mModelDownloadWay = downloadWay;
                requestResourceData(mMenuFileName);
            }
        }
    }
}
