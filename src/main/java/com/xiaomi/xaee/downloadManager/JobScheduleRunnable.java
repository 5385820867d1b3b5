/*
 * Schedules the periodic update job on the main thread after BaseDownloadManager.setJobScheduler
 * has checked whether a job with this id is pending. It acts only when no such job exists and the
 * system property allows network access. The job runs JobScheduleService while the device is
 * charging, idle and on an unmetered network, and survives reboots.
 */
package com.xiaomi.xaee.downloadManager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.baselibrary.utils.system.SystemProperties;
import com.xiaomi.xaee.update.JobScheduleService;

// 定义一个Job Schedule Runnable
public class JobScheduleRunnable implements Runnable {
    private static final String TAG = "AiSmartLog_BaseDownloadManager";
    private static final String JOB_TAG = "AiSmartLog_JobScheduleService";

    private final BaseDownloadManager manager;
    /**
     * Result of the pending-job lookup done by setJobScheduler before posting.
     */
    private final boolean jobExists;
    private final int jobId;

    JobScheduleRunnable(BaseDownloadManager manager, boolean jobExists, int jobId) {
        // 初始化成员变量
        this.manager = manager;
        this.jobExists = jobExists;
        this.jobId = jobId;
    }

    /**
     * Does nothing when the job already exists or network access is not allowed, so an existing
     * schedule is never replaced.
     */
    @Override
    public void run() {
        // 检查安全中心是否允许连接网络
        boolean isSecurityCenterAllowConn = SystemProperties.getBoolean("persist.sys.sc_allow_conn", false);
        SmartLog.i(TAG, "security center whether allow connect network : " + isSecurityCenterAllowConn);
        if (!jobExists && isSecurityCenterAllowConn) {
            // Job Schedule不存在且允许连接网络时设置
            SmartLog.i(TAG, "Start setScheduleInterval");
            Context context = manager.mContext;
            // 86,400,000 ms is 24 hours; in debug builds 900,000 ms, i.e. 15 minutes, is used
            // instead.
            long scheduleInterval = 86400000L;
            if (SmartLog.isDebug()) {
                SmartLog.i(JOB_TAG, "set debug jobschedule interval");
                scheduleInterval = 900000L;
            }
            int jobID = jobId;
            SmartLog.i(JOB_TAG, "setScheduleInterval intervalAtMills：" + scheduleInterval + ",jobID：" + jobID);
            // 获取JobScheduler
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // 获取ComponentName
            ComponentName mComponentName = new ComponentName(context, JobScheduleService.class);
            // 构建JobInfo
            JobInfo.Builder builder = new JobInfo.Builder(jobID, mComponentName);
            // 设置周期时间
            builder.setPeriodic(scheduleInterval);
            // 设置允许持久化
            builder.setPersisted(true);
            // 设置充电时
            builder.setRequiresCharging(true);
            // 设置网络不计费
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            // 设置不要求电池电量不低
            builder.setRequiresBatteryNotLow(false);
            // 设置要求设备空闲
            builder.setRequiresDeviceIdle(true);

            // 设置PersistableBundle
            PersistableBundle persistableBundle = new PersistableBundle();
            // The extras let the job service read when the schedule was set and its interval.
            persistableBundle.putLong("startTime", System.currentTimeMillis());
            persistableBundle.putLong("intervalMill", scheduleInterval);
            builder.setExtras(persistableBundle);

            // 安排JobInfo
            int result = jobScheduler.schedule(builder.build());
            // 检查是否安排失败
            if (result <= 0) {
                SmartLog.e(JOB_TAG, "setSchedule JobSchedule jobID : " + jobID + " failed");
            }
        }
    }
}
