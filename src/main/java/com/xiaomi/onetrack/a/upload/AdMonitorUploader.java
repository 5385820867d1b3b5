/*
 * Drains stored ad monitor records on a dedicated HandlerThread by requesting each record's URL.
 * schedulePoll arms a delayed message 0 whose delay comes from UploadPolicy, and a connectivity
 * broadcast through NetReceiver posts message 10, which re-arms message 0 one second later if the
 * network is up. Handling message 0 checks provisioning, network and stored count, then loops over
 * batches, deleting ids that uploaded and marking the rest failed.
 */
package com.xiaomi.onetrack.a.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.onetrack.admonitor.AdMonitorDatabase;
import com.xiaomi.onetrack.a.model.AdMonitorRecord;
import com.xiaomi.onetrack.core.AppContext;
import com.xiaomi.onetrack.net.HttpUtil;
import com.xiaomi.onetrack.net.NetworkUtils2;
import com.xiaomi.onetrack.policy.UploadPolicy;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

public final class AdMonitorUploader {
    private static volatile AdMonitorUploader instance;
    /**
     * Built at field init, before the constructor body runs, so it exists when the constructor
     * registers it.
     */
    private BroadcastReceiver netReceiver = new NetReceiver(this);
    UploadHandler handler;

    static final class UploadHandler extends Handler {
        public UploadHandler(Looper looper) {
            super(looper);
        }

        /**
         * removeMessages first keeps at most one pending check, so a new call replaces the old
         * timer instead of queuing a second upload round.
         */
        private void sendCheckDelayed(long j) {
            removeMessages(0);
            Logger2.log("AdMonitorUploadTimer", "will post msg, prio=0, delay=" + j);
            sendEmptyMessageDelayed(0, j);
        }

        /**
         * Leaves an already pending check alone, so repeated schedulePoll calls do not push the
         * upload further out.
         */
        public final void checkAndSchedule() {
            if (!hasMessages(0)) {
                long delay = UploadPolicy.getDelay(0);
                Logger2.log("AdMonitorUploadTimer", "will check prio=0, delay=" + delay);
                sendCheckDelayed(delay);
                return;
            }
            Logger2.log("AdMonitorUploadTimer", "has message　prio=0");
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            Logger2.log("AdMonitorUploadTimer", "AdMonitorUploadTimer.handleMessage, msg.what=" + message.what);
            // 10 comes from NetReceiver; any other what value runs an upload round.
            if (message.what == 10) {
                boolean available = NetworkUtils2.isNetworkAvailable();
                Logger2.log("AdMonitorUploadTimer", "AdMonitorUploadTimer netReceiver, 网络是否可用=" + available);
                if (available) {
                    // If the network is down nothing is scheduled; the next broadcast or
                    // schedulePoll tries again.
                    sendCheckDelayed(1000);
                }
            } else {
                try {
                    boolean canUpload = true;
                    // A failed precondition only logs and skips this round; nothing here re-arms
                    // the timer.
                    if (DeviceUtil.isNotProvisioned("PollingUploader")) {
                        Logger2.log("PollingUploader", "the device is not provisioned, stop poll!");
                        canUpload = false;
                    } else if (!NetworkUtils2.isNetworkAvailable()) {
                        Logger2.log("PollingUploader", "network is unconnected, stop poll!");
                        canUpload = false;
                    } else if (AdMonitorDatabase.getInstance().getCount() == 0) {
                        Logger2.log("PollingUploader", "no data remain in db, stop poll!");
                        canUpload = false;
                    }
                    if (canUpload) {
                        Logger2.log("PollingUploader", "即将读取数据库并上传数据");
                        int i = 0;
                        // i counts non-empty batches handled, so i <= 20 allows up to 21 batches
                        // per message unless a batch is empty or flagged last.
                        while (i <= 20) {
                            AdMonitorDatabase.getInstance().removeExpired();
                            UploadBatch batch = AdMonitorDatabase.getInstance().nextBatch();
                            if (batch == null || batch.records == null || batch.records.size() <= 0) {
                                Logger2.log("PollingUploader", "满足条件的adMonitor记录为空，即将返回");
                                return;
                            } else {
                                ArrayList<Integer> uploadedIds = new ArrayList<>();
                                ArrayList<Integer> failedIds = new ArrayList<>();
                                Iterator<AdMonitorRecord> it = batch.records.iterator();
                                while (it.hasNext()) {
                                    AdMonitorRecord next = it.next();
                                    // Requests run one at a time on this thread; the boolean
                                    // result alone decides delete or mark failed.
                                    boolean uploaded = HttpUtil.request(next.getUrl());
                                    int recordId = next.getRecordId();
                                    if (uploaded) {
                                        uploadedIds.add(Integer.valueOf(recordId));
                                    } else {
                                        failedIds.add(Integer.valueOf(recordId));
                                    }
                                }
                                // Each list goes to the database in one call per batch and only
                                // when non-empty, e.g. 3 records with 2 successes give one delete
                                // of 2 ids and one mark of 1 id.
                                if (uploadedIds.size() > 0) {
                                    AdMonitorDatabase.getInstance().deleteRecords(uploadedIds);
                                }
                                if (failedIds.size() > 0) {
                                    AdMonitorDatabase.getInstance().markFailed(failedIds);
                                }
                                i++;
                                if (batch.last) {
                                    Logger2.log("PollingUploader", "No more ad monitor records");
                                    return;
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    Logger2.log("PollingUploader", "uploadData Throwable:" + th.getMessage());
                }
            }
        }
    }

    public static AdMonitorUploader getInstance() {
        if (instance == null) {
            synchronized (AdMonitorUploader.class) {
                if (instance == null) {
                    instance = new AdMonitorUploader();
                }
            }
        }
        return instance;
    }

    private AdMonitorUploader() {
        HandlerThread handlerThread = new HandlerThread("onetrack_ad_monitor_uploader");
        handlerThread.start();
        this.handler = new UploadHandler(handlerThread.getLooper());
        Context context = AppContext.get();
        // Without a context no receiver is registered, so only schedulePoll starts uploads.
        if (context != null) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(this.netReceiver, intentFilter);
            } catch (Exception e) {
                Logger2.log("AdMonitorUploadTimer", "registerNetReceiver: " + e);
            }
        }
    }

    /**
     * Only posts a timer message when none is pending.
     */
    public final void schedulePoll() {
        this.handler.checkAndSchedule();
    }
}
