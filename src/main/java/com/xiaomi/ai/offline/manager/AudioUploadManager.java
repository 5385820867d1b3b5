/*
 * Rate-limits uploads of locally saved speech recordings to at most one batch per day and sends
 * each recording with its request id. checkAudioWork runs the checks on the caller's thread and
 * records the time before queuing doWork on GlobalThread.LOG_UPLOAD_THREAD_POOL. doWork reads the
 * files under the app's "asrPcm" directory and passes each one to MultiChannelHelper as 16-bit,
 * mono, 16 kHz PCM. The only state shared between calls is the last-upload timestamp kept in
 * preferences under AUDIO_LAST_UPLOAD.
 */
package com.xiaomi.ai.offline.manager;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.android.core.Engine;
import com.xiaomi.ai.android.helper.AsrInfo;
import com.xiaomi.ai.android.helper.MultiChannelHelper;
import com.xiaomi.ai.android.utils.DeviceUtils;
import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.AsrFileUtils;
import com.xiaomi.ai.offline.utils.AuthorizationUtils;
import com.xiaomi.ai.offline.utils.GlobalThread;
import com.xiaomi.ai.offline.utils.PreferenceUtil;

import java.io.File;

public class AudioUploadManager {
    /**
     * One day in milliseconds (24 × 3600 × 1000 = 86,400,000), the minimum gap between two upload
     * batches.
     */
    private static final long EXPIRE_TIME = 24 * 3600 * 1000L;
    private static final String AUDIO_LAST_UPLOAD = "audio_last_upload";
    private static final String TAG = "AudioUploadManager";
    private static AudioUploadManager mAudioUploadManager = null;

    private AudioUploadManager() {
    }

    /**
     * Creates the single instance lazily; being synchronized keeps two threads from each creating
     * one.
     */
    public static synchronized AudioUploadManager getInstance() {
        if (null == mAudioUploadManager) {
            mAudioUploadManager = new AudioUploadManager();
        }
        return mAudioUploadManager;
    }

    /**
     * 检查是否要上传音频
     */
    public synchronized void checkAudioWork(Context context) {
        // The method is synchronized, so the timestamp check and write below act as one step and
        // concurrent callers cannot both queue a batch.
        if (context == null) {
            SLogger.e(TAG, "checkAudioWork null context.");
            return;
        }
        if (!PreferenceUtil.getCtaState(context)) {
            SLogger.e(TAG, "checkAudioWork cta not agree.");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            long last = PreferenceUtil.readLongValue(context, AUDIO_LAST_UPLOAD);
            // Uploads when more than a day has passed or when the stored time lies in the future.
            // For example, a time stored 25 hours ago passes, one stored 3 hours ago does not, and
            // one stored an hour ahead passes.
            if (((System.currentTimeMillis() - last) > EXPIRE_TIME) || (last > System.currentTimeMillis())) {
                // The time is written before the work is queued, so a batch that fails still
                // blocks the next attempt for a full day.
                PreferenceUtil.writeLongValue(context, AUDIO_LAST_UPLOAD, System.currentTimeMillis());
                GlobalThread.LOG_UPLOAD_THREAD_POOL.execute(() -> doWork(context));
            }
        }
    }

    /**
     * Runs on the upload thread pool, outside the manager's lock, and returns early when there is
     * no directory, no file or no engine.
     */
    public void doWork(Context context) {
        SLogger.i(TAG, "doWork");
        File files = context.getFilesDir();
        File asrDir = new File(files, "asrPcm");
        if (!asrDir.exists()) {
            SLogger.i(TAG, "doWork: asr dir is not exist");
            return;
        }
        File[] audioFiles = asrDir.listFiles();
        SLogger.i(TAG, "doWork: asr file size = " + audioFiles.length);
        if (audioFiles.length == 0) {
            SLogger.i(TAG, "doWork: asr file is null");
            return;
        }
        Engine engine = AuthorizationUtils.getInstance(context, 1).getEngine();
        if (engine == null) {
            SLogger.i(TAG, "doWork: engine is null");
            return;
        }
        int uploadAudioNumber = PreferenceUtil.getUploadAudioNumber(context);
        MultiChannelHelper multiChannelHelper = new MultiChannelHelper(engine);
        // Caps the batch at the preference limit. With 10 files and a limit of 3, only the first 3
        // in listFiles order are sent; the rest stay for a later day.
        int loop = Math.min(audioFiles.length, uploadAudioNumber);
        for (int i = 0; i < loop; i++) {
            byte[] audioBytes = AsrFileUtils.getLocalAsrData(audioFiles[i]);
            if (audioBytes == null) {
                SLogger.i(TAG, "doWork: asr data is null");
                continue;
            }
            // The request id is the file name up to the first dot, so "abc.pcm" gives "abc". A
            // name such as ".pcm" gives an empty id and is skipped.
            String requestId = audioFiles[i].getName().split("\\.")[0];
            SLogger.i(TAG, "doWork: name: " + audioFiles[i].getName() + ", requestId: " + requestId);
            if (TextUtils.isEmpty(requestId)) {
                SLogger.i(TAG, "doWork: requestId is null");
                continue;
            }
            AsrInfo asrInfo = new AsrInfo();
            asrInfo.requestId = requestId;
            asrInfo.deviceId = DeviceUtils.getDeviceId(context);
            // These format fields match the channel, bit and rate arguments passed to uploadData
            // below.
            AsrInfo.AsrFormat asrFormat = new AsrInfo.AsrFormat();
            asrFormat.codec = "pcm";
            asrFormat.bits = 16;
            asrFormat.channel = 1;
            asrFormat.rate = 16000;
            asrInfo.asrFormat = asrFormat;
            // Each result only goes to the log, and nothing here removes a file once it is sent.
            multiChannelHelper.uploadData(asrInfo, audioBytes, 1, 16, 16000,
                    new MultiChannelHelper.MultiChannelCallback() {

                        @Override
                        public void onSuccess(String result) {
                            SLogger.i(TAG, "doWork: success:" + result);
                        }

                        @Override
                        public void onError(String error) {
                            SLogger.e(TAG, "doWork: error:" + error);
                        }
                    });
        }
    }
}
