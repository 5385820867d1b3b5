/*
 * Normalizes the recurrence slots of an alarm intention. process first rejects yearly create
 * requests whose circleExtra holds more than one marker, then fills a missing circleExtra from the
 * date slots, then logs the intention as JSON under the request id. fillCycleCircle returns early
 * once the intention is marked not supported, so a rejection in the first step leaves the slots
 * untouched.
 */
package com.xiaomi.ai.domain.alarm.provider.processor;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Type;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleSlotsProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CircleSlotsProcessor.class);
    private static final Gson gson = GsonUtils.gson();
    /**
     * Matches a weekday word only at the start of a token, e.g. "星期三下午" yields "星期三"; only its
     * last character is used later.
     */
    private static final Pattern startWithWeekdayTokenPattern = Pattern.compile("^(周|星期|礼拜)[一二三四五六日天]");

    // 检查circle、circleExtra。主要是出现了无法支持的循环类型等
    private static void checkSupportedCircle(ParamPackage pp, AlarmIntention intention) {
        // Only recurring, still supported create requests are checked, and of those only confident
        // (score above 0.5) non-timer ones.
        if (!intention.isCycleCircle()) {
            return;
        }
        if (intention.isActionNotSupported()) {
            return;
        }
        if (intention.isCreateOperation()) {
            if (intention.getScore() > 0.5 && !"timer".equals(intention.getAction())) {
                // 检测year期间包含了两个标识
                if ("yearly".equals(intention.getCircle()) && (String.valueOf(intention.getCircleExtra()).contains(" ")
                        || String.valueOf(intention.getCircleExtra()).contains("-"))) {
                    // A yearly extra with a space or hyphen names more than one marker and is
                    // rejected; a null extra becomes "null" through String.valueOf and passes.
                    intention.setType(Type.UNSUPPORT_CIRCLE);
                    intention.setActionNotSupported();
                }
            }
        }
    }

    // 填充circle、circleExtra。主要是完善循环时间的语义
    private void fillCycleCircle(AlarmIntention intention) {
        if (intention.isActionNotSupported()) {
            return;
        }
        // An explicit circleExtra is never overwritten here.
        if (intention.isSetCircleExtra()) {
            return;
        }
        if ("everyweek".equals(intention.getCircle()) && intention.isSetDateTime()) {
            String token = JSONObject.fromObject(intention.getDateTime()).getString("token");
            Matcher matcher = startWithWeekdayTokenPattern.matcher(token);
            if (matcher.find()) {
                String weekdayToken = matcher.group();
                if (StringUtils.isNotEmpty(weekdayToken)) {
                    intention.setCircleExtra("" + TimeUtils.weekdayToNumber(weekdayToken.substring(weekdayToken.length() - 1)));
                }
            }
            // A weekly create whose token does not start with a weekday has no day to repeat on,
            // so it becomes a one-off; this also keeps it out of the yearly/monthly branch below.
            if (intention.isCreateOperation() && !intention.isSetCircleExtra()) {
                intention.setCircle(null);
                intention.setCircle("once");
            }
        }
        if (intention.isCreateOperation() && String.valueOf(intention.getCircle()).matches("yearly|monthly") && intention.isComplete()) {
            if (!intention.isSetCircleExtra()) {
                String datetime = null;
                // The absolute dateTime slot wins over the relative offset when both are set.
                if (intention.isSetDateTime()) {
                    datetime = JSONObject.fromObject(intention.getDateTime()).getString("value");
                } else if (intention.isSetOffset()) {
                    datetime = JSONObject.fromObject(intention.getOffset()).getString("value");
                }
                if (null != datetime) {
                    DateTime dateTime = TimeUtils.getDateTime(datetime);
                    if (null != dateTime) {
                        // monthly stores the day of month (the 5th gives "5"); yearly stores
                        // zero-padded month and day (5 March gives "0305").
                        if ("monthly".equals(intention.getCircle())) {
                            intention.setCircleExtra("" + dateTime.getDayOfMonth());
                        } else if ("yearly".equals(intention.getCircle())) {
                            intention.setCircleExtra(dateTime.toString("MMdd"));
                        }
                        return;
                    }
                }
                // Reached when no date slot is set or its value does not parse, so a yearly or
                // monthly alarm without a day is rejected.
                intention.setActionNotSupported();
                intention.setType(Type.ILLEGAL_DATE);
            }
        }
    }

    public void process(AlarmIntention intention, ParamPackage pp) {
        checkSupportedCircle(pp, intention);
        fillCycleCircle(intention);
        LOGGER.info(pp.requestId() + " " + gson.toJson(intention));
    }
}
