/*
 * Reacts to boot completion and to the CTA change broadcast by matching the global
 * XIAOAI_EDGE_ENABLE setting to the CTA state from CTAUtils and a MemoryUtils check. On boot, the
 * CTA future and an asynchronous read of the setting on the ThreadUtils executor are combined. The
 * combined callback either turns the setting on, or, when CTA is off, turns it off, cancels
 * scheduled jobs, wipes app data if a model remains and exits the process. On a CTA change, the
 * setting, a preference flag, jobs, app data and model_ready follow the new state.
 */
package com.xiaomi.xaee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.ai.baselibrary.onetrack.entityClass.EntityBootCompletedGuaranteed;
import com.xiaomi.ai.baselibrary.utils.MemoryUtils;
import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.baselibrary.utils.system.ProcessUtils;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;
import com.xiaomi.xaee.update.JobScheduleService;
import com.xiaomi.xaee.util.CTAUtils;

import java.util.concurrent.CompletableFuture;

public class XiaoaiEdgeEngineReceiver extends BroadcastReceiver {
    private final static String TAG = "AiSmartLog_XiaoaiEdgeEngineReceiver";

    /**
     * 接受广播
     *
     * @param context 上下文
     * @param intent  意图
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        SmartLog.d(TAG, "XiaoAiEdgeEngineReceiver action : " + action);
        // A null action is only logged and no branch runs.
        if (action == null) {
            SmartLog.e(TAG, "XiaoAiEdgeEngineReceiver action is null");
        } else if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // Both futures run at the same time, and the thenAcceptBoth callback below runs only
            // once both have completed. The setting defaults to 0 when the key is absent, so a
            // missing key counts as disabled.
            CompletableFuture<Boolean> attributeValueFuture = CTAUtils.getLittleLoveSchoolmateCTAState(context);
            CompletableFuture<Boolean> keepAliveAttributeValueFuture = CompletableFuture.supplyAsync(() -> {
                int enable = Settings.Global.getInt(context.getContentResolver(), "XIAOAI_EDGE_ENABLE", 0);
                return enable == 1;
            }, ThreadUtils.getInstance().getExecutors());
            // The memory check runs synchronously on the receiver thread before the futures
            // complete, so the callback sees one fixed value.
            final boolean whetherRunTotalMemory = MemoryUtils.runningMemoryComparison(context, 10);
            attributeValueFuture.thenAcceptBoth(keepAliveAttributeValueFuture, (ctaState, enable) -> {
                boolean isCtaEnable = ctaState;
                boolean keepAliveEnable = enable;
                SmartLog.i(TAG, "xiaoai CTA state : " + isCtaEnable + " keep-alive enable : " + keepAliveEnable + " runTotalMemory : " + whetherRunTotalMemory);
                EntityBootCompletedGuaranteed entityBootCompletedGuaranteed = new EntityBootCompletedGuaranteed(isCtaEnable);
                // Only CTA on, setting off and a passing memory check re-enable the setting. Any
                // other case with CTA on reaches the else branch and changes nothing, because the
                // inner test needs CTA off.
                if (isCtaEnable && !keepAliveEnable && whetherRunTotalMemory) {
                    SmartLog.w(TAG, "keep-alive disable! reset enable keep-alive!");
                    entityBootCompletedGuaranteed.setReason("keepAliveDisable");
                    entityBootCompletedGuaranteed.track(context);
                    Settings.Global.putInt(context.getContentResolver(), "XIAOAI_EDGE_ENABLE", 1);
                } else {
                    if (!isCtaEnable) {
                        if (keepAliveEnable) {
                            SmartLog.w(TAG, "keep-alive enable! reset disable keep-alive!");
                            // Later setReason calls overwrite this value, so the tracked reason is
                            // the last condition hit. For example, a setting of 1 plus existing
                            // jobs tracks jobScheduleExist.
                            entityBootCompletedGuaranteed.setReason("keepAliveEnable");
                            Settings.Global.putInt(context.getContentResolver(), "XIAOAI_EDGE_ENABLE", 0);
                        }
                        boolean hasJob = JobScheduleService.whetherExistJobSchedulerService(context);
                        if (hasJob) {
                            SmartLog.w(TAG, "JobScheduleService exist job ,cancel all job!");
                            entityBootCompletedGuaranteed.setReason("jobScheduleExist");
                            JobScheduleService.cancelAllSchedule(context);
                        }
                        boolean whetherModelNotDelete = ModelDownloadManager.getInstance(context).modelWhetherExist();
                        if (whetherModelNotDelete) {
                            SmartLog.w(TAG, "model not deleted, clear all models data!");
                            entityBootCompletedGuaranteed.setReason("modelNotDelete");
                            entityBootCompletedGuaranteed.track(context);
                            // Clearing user data and setting model_ready to 0 end this path with a
                            // return, so System.exit below is skipped on this path.
                            ProcessUtils.clearAppUserData(context.getPackageName());
                            SmartLog.i(TAG, "xiaoai tongxue cta is rejuct, so set MODEL_IS_READY 0");
                            Settings.Global.putInt(context.getContentResolver(), "model_ready", 0);
                            return;
                        }
                        // The event is tracked only when a cleanup step set a reason. If there was
                        // nothing to clean, the process exits without tracking.
                        if (!TextUtils.isEmpty(entityBootCompletedGuaranteed.getReason())) {
                            entityBootCompletedGuaranteed.track(context);
                        }
                        SmartLog.w(TAG, "self quit due to cta setting:" + isCtaEnable);
                        // Whenever CTA is off and no model was found, the process terminates here,
                        // even if nothing was cleaned.
                        System.exit(0);
                    }
                }
            });
        } else if (action.equalsIgnoreCase("miui.intent.action.xiaoai_cta_change")) {
            // Unlike the boot path, this path reads only the CTA state and does not read the
            // current setting before writing.
            final boolean whetherRunTotalMemory = MemoryUtils.runningMemoryComparison(context, 10);
            CTAUtils.getLittleLoveSchoolmateCTAState(context).thenAccept((ctaState) -> {
                SmartLog.i(TAG, "xiaoai CTA state : " + ctaState + " runTotalMemory : " + whetherRunTotalMemory);    // 接入CTA页面使用  勾选：true 不勾选：false
                // On a granted CTA, the setting is enabled only if the memory check passes, but
                // the user-delete preference flag is reset either way.
                if (ctaState) {
                    if (whetherRunTotalMemory) {
                        Settings.Global.putInt(context.getContentResolver(), "XIAOAI_EDGE_ENABLE", 1);
                    }
                    PreferenceUtils.setBooleanValue(context, "whether_user_actively_delete_model", false);
                } else {
                    // On revocation, cleanup is unconditional: no memory, job or model checks run,
                    // and the process is not exited.
                    Settings.Global.putInt(context.getContentResolver(), "XIAOAI_EDGE_ENABLE", 0);
                    JobScheduleService.cancelAllSchedule(context);
                    ProcessUtils.clearAppUserData(context.getPackageName());
                    SmartLog.i(TAG, "xiaoai tongxue remove cta set MODEL_IS_READY 0");
                    Settings.Global.putInt(context.getContentResolver(), "model_ready", 0);
                }
            });
        }
    }
}
