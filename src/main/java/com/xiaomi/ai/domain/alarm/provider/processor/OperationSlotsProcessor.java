/*
 * Normalizes the operation slot of an alarm intention. For alarms and reminders, pause and proceed
 * become close and open; stop becomes close for timers and is rejected otherwise; a reminder
 * query, close or delete aimed at the most recently set item is rejected. The steps run in this
 * order, so a reminder pause has already become close when the last check runs and is rejected the
 * same way.
 */
package com.xiaomi.ai.domain.alarm.provider.processor;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.OperateFilterType;
import com.xiaomi.ai.domain.alarm.common.Type;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationSlotsProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(OperationSlotsProcessor.class);
    private static final Gson gson = GsonUtils.gson();

    private Boolean needTransformPauseProceed(AlarmIntention intention, ParamPackage pp) {
        Boolean isAlarm;
        // String.valueOf turns a null action into "null", which falls to the default branch
        // instead of throwing.
        switch (String.valueOf(intention.getAction())) {
            case "reminder":
            case "alarm":
                isAlarm = true;
                break;
            case "timer":
                isAlarm = false;
                break;
            default:
                isAlarm = Boolean.FALSE;
                break;
        }
        return isAlarm;
    }

    public void process(AlarmIntention intention, ParamPackage pp) {
        // 将暂停恢复操作转换成打开关闭
        if (this.needTransformPauseProceed(intention, pp)) {
            if ("pause" .equals(intention.getOperation())) {
                intention.setOperation("close");
            } else if ("proceed" .equals(intention.getOperation())) {
                intention.setOperation("open");
            }
        }
        // stop和close合并
        if ("stop" .equals(intention.getOperation())) {
            // 支持了stop(关闭计时)
            if ("timer".equals(intention.getAction())) {
                intention.setOperation(null);
                intention.setOperation("close");
            } else {
                // Any non-timer stop, such as on an alarm or reminder, is marked unsupported with
                // its own type.
                intention.setActionNotSupported();
                intention.setType(Type.NOT_SUPPORT_STOP_ALERT);
            }
        }
        // 处理 reminder以及其独有操作
        if ("reminder".equals(intention.getAction()) && intention.getOperation() != null
                && intention.getOperation().matches("query|close|delete")) {
            if (intention.getOperateFilterType() == OperateFilterType.RECENT_SET) {
                intention.setType(Type.NOT_SUPPORT_MIAI_RECENT_SET_REMINDER);
                intention.setActionNotSupported();
            }
        }

        LOGGER.info(pp.requestId() + " " + gson.toJson(intention));
    }

}
