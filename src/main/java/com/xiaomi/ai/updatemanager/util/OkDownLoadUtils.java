/*
 * Wraps the OkDownload library to download one file or a set of files into local directories, and
 * turns its listener events into size, progress and result updates on the app's download info
 * objects. Each public entry point builds tasks through getDownLoadTask, then enqueues, executes
 * or starts them in parallel with an OkDownloadListener that holds the shared result object. That
 * listener fills in expected size, per-file downloaded size and percentage as events arrive, then
 * on task end records success or failure (coded by downloadErrorCauseDispose) before calling the
 * caller's FileDownloadListener. In multi-file mode one failing task cancels every task in the
 * shared dispatcher.
 */
package com.xiaomi.ai.updatemanager.util;

import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.updatemanager.listener.FileDownloadListener;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.MultipleFileDownloadInfo;
import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OkDownLoadUtils {

    private static final String TAG = "AiSmartLog_OkDownLoadUtils";

    /**
     * Given to every task built here, so tasks started by this class all carry the same priority.
     */
    private static final int DOWNLOAD_PRIORITY = 1000;

    /**
     * 进度条回调的时间间隔，单位是毫秒
     */
    private static final int MIN_INTERVAL_MILLIS_CALL_BACK_PROCESS = 100;

    /**
     * Unlike the synchronous overload, this one neither reads the info's save path nor creates
     * parentFile; the caller must pass a directory that already exists.
     */
    public static void asyncDownLoadSingleFile(SingleFileDownloadInfo fileInfo, File parentFile,
                                               Map<String, String> headers,
                                               FileDownloadListener<SingleFileDownloadInfo> callBack) {
        String downloadUrl = fileInfo.getDownloadUrl();
        String tempFileName = fileInfo.getTempFileName();

        // If the URL or the temp name is empty, nothing is enqueued and the callback is never
        // called.
        if (downloadUrl != null && !TextUtils.isEmpty(downloadUrl) && tempFileName != null && !TextUtils
                .isEmpty(tempFileName)) {
            asyncDownLoadSingleFile(downloadUrl, parentFile, tempFileName, headers,
                    new OkDownloadListener(fileInfo, callBack));
        }
    }

    /**
     * 异步下载单个文件。
     *
     * @param url      下载链接
     * @param parent   保存文件的根路径，这个路径需要已经存在
     * @param fileName 保存文件的文件名
     * @param headers  请求头参数
     */
    public static void asyncDownLoadSingleFile(String url, File parent,
                                               String fileName,
                                               Map<String, String> headers,
                                               DownloadListener callBack) {
        DownloadTask task = getDownLoadTask(url, parent, fileName, headers);
        // Returns at once; listener events come later from the library and are not posted to the
        // UI thread, because getDownLoadTask turns that off.
        task.enqueue(callBack);
    }

    /**
     * 同步下载一个单文件。
     *
     * @param url      下载链接
     * @param parent   保存文件的根路径，这个路径需要已经存在
     * @param fileName 保存文件的文件名
     * @param headers  请求头参数
     */
    public static void syncDownLoadSingleFile(String url, File parent,
                                              String fileName,
                                              Map<String, String> headers,
                                              DownloadListener callBack) {
        DownloadTask task = getDownLoadTask(url, parent, fileName, headers);
        // Runs the task on the calling thread and returns only after the task has ended, so the
        // listener's taskEnd has already run by then.
        task.execute(callBack);
    }

    public static void syncDownLoadSingleFile(SingleFileDownloadInfo info,
                                              Map<String, String> headers,
                                              FileDownloadListener<SingleFileDownloadInfo> callBack) {
        String downloadUrl = info.getDownloadUrl();
        String tempFileName = info.getTempFileName();
        String saveFilePath = info.getSaveFilePath();
        // The save path must not be null, or the File constructor throws; the directory is created
        // even when the URL or temp name turns out empty and nothing is downloaded.
        File parent = new File(saveFilePath);
        if (!parent.exists()) {
            // The mkdirs result is ignored, so the download is attempted whether or not the
            // directory could be created.
            parent.mkdirs();
        }

        if (downloadUrl != null && !TextUtils.isEmpty(downloadUrl) && tempFileName != null && !TextUtils
                .isEmpty(tempFileName)) {
            syncDownLoadSingleFile(downloadUrl, parent, tempFileName, headers,
                    new OkDownloadListener(info, callBack));
        }

    }

    /**
     * 将多个文件加入到下载队列中，一起执行。
     *
     * @param infos 多个文件的描述，里面包含文件的下载链接和保存文件的临时名称。
     */
    public static void syncDownLoadMultipleFile(MultipleFileDownloadInfo infos,
                                                Map<String, String> headers,
                                                FileDownloadListener<MultipleFileDownloadInfo> callBack) {
        // Unlike the single-file paths, entries are not checked for empty URLs or temp names
        // before their tasks are built.
        DownloadContext tasks;
        List<SingleFileDownloadInfo> downloadFileInfoList = infos.getDownloadFileInfoList();
        // Sum of every entry's expected size, e.g. entries of 100 and 300 bytes give 400, which
        // becomes the denominator for the combined percentage.
        long expectedFileSize = 0;
        if (downloadFileInfoList != null && downloadFileInfoList.size() > 0) {
            DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet();
            DownloadContext.Builder builder = new DownloadContext.Builder(queueSet);
            for (SingleFileDownloadInfo fileInfo : downloadFileInfoList) {
                String downloadUrl = fileInfo.getDownloadUrl();
                String tempFileName = fileInfo.getTempFileName();
                String saveFilePath = fileInfo.getSaveFilePath();
                expectedFileSize += fileInfo.getExpectedFileSize();
                File parent = new File(saveFilePath);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                builder.bindSetTask(getDownLoadTask(downloadUrl, parent, tempFileName, headers));
            }
            // Must be stored before the tasks start, because computeDownloadProgress reads it on
            // the first progress event.
            infos.setExpectedFileSize(expectedFileSize);
            tasks = builder.build();
            // 多文件下载的时候，最大运行的线程数是文件数量+1
            DownloadDispatcher.setMaxParallelRunningCount(downloadFileInfoList.size() + 1);
            tasks.startOnParallel(new OkDownloadListener(infos, callBack));

        } else {
            // With a null or empty list the result is reported synchronously; the message matches
            // none of the known substrings, so the result code is 4. With a null callback nothing
            // is recorded on infos.
            if (callBack != null) {
                setDownloadFailInfo(infos, "download resource is null !");
                callBack.onDownloadComplete(infos);
            }
        }
    }

    /**
     * 设置下载的重要参数
     *
     * @param url      下载链接
     * @param parent   保存文件的根路径，这个路径需要已经存在
     * @param filename 保存文件的文件名
     * @param headers  请求头参数
     */
    private static DownloadTask getDownLoadTask(String url, File parent, String filename,
                                                Map<String, String> headers) {
        DownloadTask.Builder builder;
        // Every task uses the caller's temp name as its file name and a fixed name from the
        // response is disabled, which is what lets OkDownloadListener match task.getFilename()
        // back to an entry's temp file name.
        builder = new DownloadTask.Builder(url, parent);
        // 目标文件名的文件名字
        builder.setFilename(filename);// 设置下载的文件名字
        builder.setPreAllocateLength(false); // 预分配空间的大小
        // A single connection per task means each file is fetched as one block without splitting.
        builder.setConnectionCount(1); // 分片连接数量
        // 设置是否从响应中获取文件名。
        builder.setFilenameFromResponse(false);
        // 是否将下载进度回调到UI线程
        builder.setAutoCallbackToUIThread(false);
        // Sets the minimum spacing between progress callbacks, so fetchProgress fires at most
        // about every 100 ms per task.
        builder.setMinIntervalMillisCallbackProcess(MIN_INTERVAL_MILLIS_CALL_BACK_PROCESS);
        builder.setPriority(DOWNLOAD_PRIORITY);
        // 设置请求头参数。
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers are copied one by one onto each task; a null or empty map adds none.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        DownloadTask downloadTask = builder.build(); // 获取下载的任务
        // The tag repeats the file name; nothing in this class reads it back.
        downloadTask.setTag(filename);
        return downloadTask;
    }

    public static void cancelDownLoad() {
        // The class lock keeps concurrent cancel requests, such as several failing tasks ending at
        // once, from running cancelAll at the same time; any exception is printed and swallowed.
        synchronized (OkDownLoadUtils.class) {
            try {
                // Cancels every task known to the shared OkDownload dispatcher, not only those
                // started by one call here.
                OkDownload.with().downloadDispatcher().cancelAll();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * In multi mode the event's file entry gets the new size and all entries are summed; in single
     * mode the info itself holds the size. Example: expected 400, entries at 50 and 150 give 200 *
     * 100 / 400 = 50. Integer division truncates, the result is not clamped to 100, and an
     * expected size of 0 yields 0.
     */
    private static int computeDownloadProgress(DownloadResultInfo info, String fileName,
                                               long progress) {

        long expectedFileSize = info.getExpectedFileSize();

        SmartLog.d(TAG, "expected file size : " + expectedFileSize);

        long hasBeenDownloadedFileSize;
        if (info instanceof MultipleFileDownloadInfo) {
            // 多个文件下载
            Collection<SingleFileDownloadInfo> downloadFileInfoList = ((MultipleFileDownloadInfo) info)
                    .getDownloadFileInfoList();
            // 首先设置正在下载文件的下载进度
            downloadFileInfoList.stream().filter((c) -> c.getTempFileName().equals(fileName)).
                    forEach((c) -> c.setDownLoadFileSize(progress));
            // 然后累加所有文件的已下载大小。

            hasBeenDownloadedFileSize = downloadFileInfoList.stream()
                    .mapToLong(DownloadResultInfo::getDownLoadFileSize).sum();
        } else {
            // 单个文件下载
            info.setDownLoadFileSize(progress);
            hasBeenDownloadedFileSize = info.getDownLoadFileSize();
        }
        SmartLog.d(TAG, "The file size has been downloaded : " + hasBeenDownloadedFileSize);
        return expectedFileSize != 0 ? (int) ((hasBeenDownloadedFileSize * 100) / expectedFileSize) : 0;
    }

    /**
     * One instance is created per download call; in multi mode the same instance receives events
     * from every task and tells files apart by comparing the task's file name with each entry's
     * temp file name.
     */
    private static class OkDownloadListener implements DownloadListener {

        /**
         * Kept as a raw type so the same listener class serves both single-file and multi-file
         * callbacks.
         */
        private final FileDownloadListener listener;

        private final DownloadResultInfo resultInfo;

        public OkDownloadListener(DownloadResultInfo resultInfo, FileDownloadListener callBack) {
            this.resultInfo = resultInfo;
            this.listener = callBack;
        }

        /**
         * 结束下载的时候调用
         */
        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception e) {
            // The result is reported once per ending task, so in multi mode the caller's
            // onDownloadComplete runs once for each file, including files ended by cancellation.
            String fileName = task.getFilename();

            SmartLog.i(TAG, "fileName : " + fileName + " taskEnd EndCause = " + cause.toString());
            if (EndCause.ERROR.equals(cause)) {
                if (resultInfo instanceof MultipleFileDownloadInfo) {
                    ((MultipleFileDownloadInfo) resultInfo).getDownloadFileInfoList()
                            .stream().filter(file -> file.getTempFileName().equals(fileName))
                            .forEachOrdered(file -> setDownloadFailInfo(file, e.getMessage()));
                    // 多文件下载时，一个文件出错则取消全部下载
                    cancelDownLoad();
                }
                // In multi mode the whole result is also marked failed, not only the entry; if the
                // exception has no message the code becomes -1.
                setDownloadFailInfo(resultInfo, e.getMessage());
                e.printStackTrace();
            }
            // 取消状态也按失败处理
            if (EndCause.CANCELED.equals(cause)) {
                if (resultInfo instanceof MultipleFileDownloadInfo) {
                    ((MultipleFileDownloadInfo) resultInfo).getDownloadFileInfoList()
                            .stream().filter(file -> file.getTempFileName().equals(fileName))
                            .forEachOrdered(file -> setDownloadFailInfo(file, "cancel"));
                } else {
                    // In multi mode a cancelled task only fails its own entry, leaving the whole
                    // result's fields unchanged.
                    setDownloadFailInfo(resultInfo, "cancel");
                }
            }
            // 假设状态为成功状态的话，取出文件大小
            if (EndCause.COMPLETED.equals(cause)) {
                // 设置文件大小和下载的结果。
                if (resultInfo instanceof MultipleFileDownloadInfo) {
                    ((MultipleFileDownloadInfo) resultInfo).getDownloadFileInfoList()
                            .stream().filter(file -> file.getTempFileName().equals(fileName))
                            .forEach(file -> {
                                long expectedFileSize = file.getExpectedFileSize();
                                // Written on the whole result for each completed file, so it ends
                                // up holding the expected size of whichever file completed last.
                                resultInfo.setDownLoadFileSize(expectedFileSize);
                                // Keeps the size recorded from progress events; only a file with
                                // no recorded bytes is filled in with its expected size so the
                                // per-entry sum reflects a finished file.
                                if (file.getDownLoadFileSize() == 0) {
                                    file.setDownLoadFileSize(expectedFileSize);
                                }
                                file.setDownloadWhetherSuccess(true);
                                file.setDownloadFinish(true);
                            });
                } else {
                    // In single mode only the success flag is set here; the finish flag is left as
                    // it was.
                    resultInfo.setDownloadWhetherSuccess(true);
                }
            }
            // 任务结束后将任务在下载队列中删除。
            OkDownload.with().downloadDispatcher().cancel(task);
            // 回调下载结果。
            listener.onDownloadComplete(resultInfo);
        }

        /**
         * 结束连接的时候调用
         */
        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            SmartLog.d(TAG, "fileName : " + task.getFilename() + " connectEnd blockIndex : " + blockIndex + " responseCode : " + responseCode + " \r\nresponseHeaderFields : " + responseHeaderFields.toString());
        }

        /**
         * 连接开始的时候调用
         */
        @Override
        public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            SmartLog.d(TAG, "fileName : " + task.getFilename() + " connectStart blockIndex : " + blockIndex + " \r\nresponseHeaderFields : " + requestHeaderFields.toString());
        }

        /**
         * 结束尝试连接的时候调用
         */
        @Override
        public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
            SmartLog.d(TAG, "fileName : " + task.getFilename() + "  connectTrialEnd responseCode : " + responseCode + " responseHeaderFields : " + responseHeaderFields.toString());
            // Only single mode takes its expected size from the response; in multi mode the sum
            // computed from the entries is kept. A missing or unparseable header sets it to 0, so
            // progress then stays 0.
            if (resultInfo instanceof SingleFileDownloadInfo) {

                // 从响应头中获取文件大小
                long expectedFileSize = getExpectedFileSize(responseHeaderFields);
                SmartLog.i(TAG, "fileName : " + task.getFilename() + "connectTrialEnd expectedFileSize : " + expectedFileSize);
                // 单个文件时设置期望文件大小。
                resultInfo.setExpectedFileSize(expectedFileSize);
            }
        }

        /**
         * 开始尝试连接的时候调用
         */
        @Override
        public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
            SmartLog.d(TAG, "fileName : " + task.getFilename() + " connectTrialStart requestHeaderFields : " + requestHeaderFields.toString());
        }

        /**
         * 不是断点续传，下载文件从头开始。
         */
        @Override
        public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
            SmartLog.i(TAG, "fileName : " + task.getFilename() + "  downloadFromBeginning  BreakpointInfo : " + info.toString() + " \r\n ResumeFailedCause : " + cause.toString());
        }

        /**
         * 断点续传时调用，这里取出断点续传保存的文件大小。
         */
        @Override
        public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
            String fileName = task.getFilename();
            SmartLog.i(TAG, "fileName : " + fileName + " downloadFromBreakpoint BreakpointInfo : " + info.toString());

            long totalOffset = info.getTotalOffset();
            // Written on the whole result in both modes, but in multi mode progress is computed
            // from the entry sizes, so the entry update below is what matters there.
            resultInfo.setDownLoadFileSize(totalOffset);
            // 多文件下载时，更新当前文件的已下载大小。
            if (resultInfo instanceof MultipleFileDownloadInfo) {
                Collection<SingleFileDownloadInfo> downloadFileInfoList = ((MultipleFileDownloadInfo) resultInfo).getDownloadFileInfoList();
                downloadFileInfoList.stream().filter((c) -> c.getTempFileName().equals(fileName)).forEach((c) -> {
                    c.setDownLoadFileSize(totalOffset);
                });
            }
        }

        /**
         * 当前条件在哪个分片获取网络数据之后被回调
         *
         * @param task          任务
         * @param blockIndex    获取网络数据结束后的区块位置
         * @param contentLength 获取的网络数据长度
         */
        @Override
        public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
            SmartLog.d(TAG, "fileName : " + task.getFilename() + " fetchEnd blockIndex : " + blockIndex + " contentLength : " + contentLength);
        }

        /**
         * 当前条件在哪个分片磁盘读取网络数据后被回调
         *
         * @param task           任务
         * @param blockIndex     获取网络数据结束后的区块位置
         * @param increaseBytes  本次增加的字节数
         */
        @Override
        public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
            String fileName = task.getFilename();
            SmartLog.d(TAG, "fileName : " + fileName + " fetchProgress blockIndex : " + blockIndex + " increaseBytes : " + increaseBytes);
            // 获取下载进度之后，进行回调。
            int progress = computeDownloadProgress(resultInfo, fileName, increaseBytes);
            resultInfo.setDownloadProgress(progress);
            listener.onDownloadProcess(resultInfo);
        }

        /**
         * 当前条件在哪个分片分片开始磁盘读取网络数据之前被回调
         *
         * @param task          任务
         * @param blockIndex    分片索引
         * @param contentLength 当前区块总下载长度
         */
        @Override
        public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
            SmartLog.d(TAG, "fileName : " + task.getFilename() + " fetchStart blockIndex : " + blockIndex + " contentLength : " + contentLength);
        }

        /**
         * 任务开始的时候调用
         *
         * @param parent 任务
         */
        @Override
        public void taskStart(DownloadTask parent) {
            SmartLog.i(TAG, "taskStart fileName : " + parent.getFilename());
        }
    }

    /**
     * 获取文件的期望大小
     *
     * @param responseHeaderFields 头部信息
     * @return 文件大小
     */
    private static long getExpectedFileSize(Map<String, List<String>> responseHeaderFields) {
        // The map lookup uses the lowercase key exactly as written, and only the first value of
        // the header is examined.
        List<String> expectedFileSize = responseHeaderFields.get("content-range");
        if (expectedFileSize != null && expectedFileSize.size() > 0) {
            // 这里得到的是类似bytes 0-183999999/184000000，取“/”后面的文件总大小
            String s = expectedFileSize.get(0);
            if (s != null && !TextUtils.isEmpty(s) && s.contains("/")) {
                String substring = s.substring(s.indexOf("/") + 1);
                try {
                    return Long.parseLong(substring);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0L;
    }

    /**
     * 下载的时候，只下载一个文件失败的时候，设置失败信息
     *
     * @param file        文件所在对象
     * @param messageInfo 失败信息，String类字符串
     */
    private static void setDownloadFailInfo(DownloadResultInfo file, String messageInfo) {
        // 设置失败状态和失败原因
        int errorCode = downloadErrorCauseDispose(messageInfo);
        // Marks the object as finished as well as failed, so a failed entry and a completed entry
        // both end with the finish flag set.
        file.setDownloadResultCode(errorCode);
        file.setDownloadWhetherSuccess(false);
        file.setDownloadFailReason(messageInfo);
        file.setDownloadFinish(true);
    }

    /**
     * Checks are case-sensitive and the first match wins, so "network is not available, cancel"
     * gives 1, not 3. Null or empty gives -1, any other message gives 4, and code 2 is never
     * produced here.
     */
    private static int downloadErrorCauseDispose(String messageInfo) {
        int errorCode = -1;
        if (messageInfo != null && !TextUtils.isEmpty(messageInfo)) {
            if (messageInfo.contains("Software caused connection abort")) {
                errorCode = 0;
            } else if (messageInfo.contains("network is not available")) {
                errorCode = 1;
            } else if (messageInfo.contains("cancel")) {
                errorCode = 3;
            } else {
                errorCode = 4;
            }
        }

        SmartLog.i(TAG, "errorCode = " + errorCode);
        return errorCode;
    }
}
