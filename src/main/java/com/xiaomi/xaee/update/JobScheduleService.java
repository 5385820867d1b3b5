/*
 * Runs the two scheduled background jobs: one decides whether to start a silent offline-model
 * update, and the other triggers a function-control update check. Each job passes a chain of
 * preconditions. onStartJob first drops a run that fires before the interval stored in its extras
 * has elapsed. It then runs that job's checks in a fixed order, and the first failing check
 * records a reason code on a tracking entity and stops. The private helpers each do their lookup
 * on the shared ThreadUtils executor, block for the answer and turn any failure into false.
 */
package com.xiaomi.xaee.update;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityFunctionControlTrigger;
import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntitySilentUpdate;
import com.xiaomi.ai.baselibrary.utils.MemoryUtils;
import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.updatemanager.util.CommonUtils;
import com.xiaomi.xaee.IXiaoaiEdgeEngineCallback;
import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;
import com.xiaomi.xaee.util.CTAUtils;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Description jobService 下载模型
 */
public class JobScheduleService extends JobService {
    private static final String TAG = "AiSmartLog_JobScheduleService";

    /**
     * True when the silent model update (18893101) or the function-control refresh (18893102) is
     * pending.
     */
    public static boolean whetherExistJobSchedulerService(Context context) {
        // Only jobs scheduled by this app are listed, and a null list is treated the same as
        // having no pending job.
        List<JobInfo> allPendingJobs =
                ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        if (allPendingJobs != null) {
            for (JobInfo jobInfo : allPendingJobs) {
                if (jobInfo.getId() == 18893101 || jobInfo.getId() == 18893102) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels every job this app has scheduled.
     */
    public static void cancelAllSchedule(Context context) {
        SmartLog.i(TAG, "cancel all job schedule");
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    /**
     * Returns false on every path, so JobScheduler treats the job as finished as soon as this
     * method returns; a null params does nothing.
     */
    @Override
    public final boolean onStartJob(JobParameters params) {
        if (params != null) {
            int jobID = params.getJobId();
            SmartLog.i(TAG, "JobScheduleService start the JobSchedule，jobid：" + jobID);
            PersistableBundle bundle = params.getExtras();
            if (null != bundle) {
                // When intervalMill is absent it defaults to -1, and no elapsed time is below -1,
                // so the run always goes ahead; a missing startTime defaults to now, which makes
                // the elapsed time about zero and skips the run whenever a positive interval is
                // set.
                long startTime = bundle.getLong("startTime", System.currentTimeMillis());
                long intervalMill = bundle.getLong("intervalMill", -1);
                long currentTime = System.currentTimeMillis();
                // Example: startTime 1,000, intervalMill 3,600,000 and now 61,000 give 60,000
                // elapsed, which is below the interval, so this run is only tracked with reason
                // "6" and no check or download happens.
                if (currentTime - startTime < intervalMill) {//距离开始时间未超过间隔时间，不执行本次任务
                    if (jobID == 18893101) {
                        EntitySilentUpdate silentUpdate = new EntitySilentUpdate();
                        silentUpdate.setWhetherNeedUpdate("false");
                        silentUpdate.setReason("6");
                        silentUpdate.track(this);
                    } else if (jobID == 18893102) {
                        EntityFunctionControlTrigger trigger = new EntityFunctionControlTrigger();
                        trigger.setDownloadWay("silentUpdate");
                        trigger.setDownloadNetwork(CommonUtils.getNetworkType(this).name());
                        trigger.setWhetherNeedUpdate("false");
                        trigger.setReason("6");
                        trigger.track(this);
                    }
                    return false;
                }
            }
            // Each case stops at its first failing check and tracks whetherNeedUpdate "false" with
            // that check's reason code; any other job id matches no case and does nothing.
            switch (jobID) {
                case 18893101:
                    SmartLog.i(TAG, "silentUpdateJobSchedule");
                    // This entity instance is captured by the callback below, so the later "true"
                    // or reason "5" result is tracked on the same object.
                    EntitySilentUpdate entitySilentUpdate = new EntitySilentUpdate();
                    // Model job order: CTA consent (reason "1"), the running-memory comparison
                    // (reason "2"), memoryWhetherEnough (reason "3"), then the user-deleted flag
                    // (reason "4").
                    if (!xiaoAiCTAWhetherAgree()) {
                        entitySilentUpdate.setWhetherNeedUpdate("false");
                        entitySilentUpdate.setReason("1");
                        entitySilentUpdate.track(this);
                        break;
                    }

                    // The runningMemoryComparison gate with 10 applies only to this job; the
                    // function-control job has no such step.
                    final boolean runTotalMemory = MemoryUtils.runningMemoryComparison(this, 10);
                    SmartLog.i(TAG, "silentUpdateJobSchedule runTotalMemory : " + runTotalMemory);
                    if (!runTotalMemory) {
                        entitySilentUpdate.setWhetherNeedUpdate("false");
                        entitySilentUpdate.setReason("2");
                        entitySilentUpdate.track(this);
                        break;
                    }

                    if (!memoryWhetherEnough()) {
                        entitySilentUpdate.setWhetherNeedUpdate("false");
                        entitySilentUpdate.setReason("3");
                        entitySilentUpdate.track(this);
                        break;
                    }

                    // A true preference flag blocks the silent update, while a failed read yields
                    // false and lets the update proceed.
                    if (whetherUserActivelyDeleteModel()) {
                        entitySilentUpdate.setWhetherNeedUpdate("false");
                        entitySilentUpdate.setReason("4");
                        entitySilentUpdate.track(this);
                        break;
                    }

                    // The callback is registered before checkModelWhetherNeedUpdate runs so its
                    // result is not missed; only onWhetherNeedUpdate acts, the progress and
                    // failure hooks are empty and asBinder returns null.
                    ModelDownloadManager.getInstance(getApplicationContext()).setEdgeEngineCallBack(new IXiaoaiEdgeEngineCallback() {
                        @Override
                        public IBinder asBinder() {
                            return null;
                        }

                        @Override
                        public void onModelLoading(int i) {

                        }

                        @Override
                        public void onDownloadFail(int i) {

                        }

                        @Override
                        public void onNeedDownloadSize(long l) {

                        }

                        @Override
                        public void onDownloadProcess(int i) {

                        }

                        @Override
                        public void onDownloadComplete() {

                        }

                        @Override
                        public void onWhetherNeedUpdate(boolean needUpdate) {
                            // Clearing the manager's callback first means this listener handles a
                            // single result.
                            ModelDownloadManager.getInstance(getApplicationContext()).setEdgeEngineCallBack(null);
                            // The "true" decision is tracked before the offline-model download is
                            // started; "false" is tracked with reason "5" and nothing is
                            // downloaded.
                            if (needUpdate) {
                                entitySilentUpdate.setWhetherNeedUpdate("true");
                                entitySilentUpdate.track(JobScheduleService.this);
                                ModelDownloadManager.getInstance(getApplicationContext()).startDownloadOfflineModel();
                            } else {
                                entitySilentUpdate.setWhetherNeedUpdate("false");
                                entitySilentUpdate.setReason("5");
                                entitySilentUpdate.track(JobScheduleService.this);
                            }
                        }
                    });
                    // The decision arrives through onWhetherNeedUpdate of the callback registered
                    // above.
                    ModelDownloadManager.getInstance(getApplicationContext()).checkModelWhetherNeedUpdate("silentUpdate");
                    break;
                case 18893102:
                    // Function-control order: CTA consent (reason "1"), memoryWhetherEnough
                    // (reason "3"), an existing model (reason "7"), then the user-deleted flag
                    // (reason "4"). Download way and network type are set first so every tracked
                    // outcome carries them.
                    EntityFunctionControlTrigger entityFunctionControlTrigger = new EntityFunctionControlTrigger();
                    entityFunctionControlTrigger.setDownloadWay("silentUpdate");
                    entityFunctionControlTrigger.setDownloadNetwork(CommonUtils.getNetworkType(this).name());

                    if (!xiaoAiCTAWhetherAgree()) {
                        entityFunctionControlTrigger.setWhetherNeedUpdate("false");
                        entityFunctionControlTrigger.setReason("1");
                        entityFunctionControlTrigger.track(this);
                        break;
                    }

                    if (!memoryWhetherEnough()) {
                        entityFunctionControlTrigger.setWhetherNeedUpdate("false");
                        entityFunctionControlTrigger.setReason("3");
                        entityFunctionControlTrigger.track(this);
                        break;
                    }

                    // This job requires a model already present; with none, it stops with reason
                    // "7" instead of starting a download.
                    boolean modelExist = ModelDownloadManager.getInstance(getApplicationContext()).modelWhetherExist();
                    SmartLog.i(TAG, "function control check model whether exist : " + modelExist);
                    if (!modelExist) {
                        entityFunctionControlTrigger.setWhetherNeedUpdate("false");
                        entityFunctionControlTrigger.setReason("7");
                        entityFunctionControlTrigger.track(this);
                        break;
                    }

                    if (whetherUserActivelyDeleteModel()) {
                        entityFunctionControlTrigger.setWhetherNeedUpdate("false");
                        entityFunctionControlTrigger.setReason("4");
                        entityFunctionControlTrigger.track(this);
                        break;
                    }

                    // Unlike the model job, "true" is tracked before the manager's own check runs,
                    // so it records only that every precondition passed.
                    entityFunctionControlTrigger.setWhetherNeedUpdate("true");
                    entityFunctionControlTrigger.track(this);
                    FunctionControlDownloadManager.getInstance(getApplicationContext()).checkModelWhetherNeedUpdate("silentUpdate");
                    break;
            }
        }
        return false;
    }

    //模型空间是否足够
    private boolean memoryWhetherEnough() {
        boolean memoryEnough;
        try {
            // The size lookup runs on the shared executor and get() blocks until it finishes; the
            // result is true only when the available size is at least 5368709120 in the units
            // getAvailableMemorySize returns.
            memoryEnough = CompletableFuture.supplyAsync(() -> MemoryUtils.getAvailableMemorySize() >= 5368709120L,
                    ThreadUtils.getInstance().getExecutors()).get();
        } catch (ExecutionException | InterruptedException e) {
            // An interrupt or a failed lookup counts as not enough space, so the calling job stops
            // with reason "3".
            memoryEnough = false;
            e.printStackTrace();
        }
        SmartLog.i(TAG, "memoryWhetherEnough : " + memoryEnough);
        return memoryEnough;
    }

    //用户是否删除模型
    private boolean whetherUserActivelyDeleteModel() {
        boolean isUserActivelyDelete;
        try {
            // An absent preference key reads as false, meaning the model is treated as not deleted
            // by the user.
            isUserActivelyDelete = CompletableFuture.supplyAsync(() -> PreferenceUtils.getBooleanValue(getApplicationContext(), "whether_user_actively_delete_model", false),
                    ThreadUtils.getInstance().getExecutors()).get();
        } catch (ExecutionException | InterruptedException e) {
            // A failed read is also treated as not deleted, so the update is not blocked.
            isUserActivelyDelete = false;
            e.printStackTrace();
        }
        SmartLog.i(TAG, "silentUpdateJobSchedule modelWhetherDelete : " + isUserActivelyDelete);
        return isUserActivelyDelete;
    }

    //小爱同学cta开关是否开启
    private boolean xiaoAiCTAWhetherAgree() {
        boolean agree;
        try {
            // The future is already running on the shared executor, and get() blocks until the
            // setting is read; on failure, consent counts as not given, which stops either job
            // with reason "1".
            agree = CTAUtils.getLittleLoveSchoolmateCTAState(getApplicationContext()).get();
        } catch (ExecutionException | InterruptedException e) {
            agree = false;
            e.printStackTrace();
        }
        SmartLog.i(TAG, "xiaoai cta whether agree : " + agree);
        return agree;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        SmartLog.i(TAG, "JobScheduleService stop the JobSchedule");
        // Returning false asks JobScheduler not to reschedule the job when it is stopped early.
        return false;
    }
}
