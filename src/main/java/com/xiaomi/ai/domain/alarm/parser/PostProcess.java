/*
 * Normalizes the time slots of a parsed alarm Semantic. postProcess returns null input and the
 * other intent unchanged. Otherwise it first joins the date and time raw values into one datetime
 * raw value, and then removes a leading repeat phrase from that datetime. The order matters,
 * because the circle removal reads the datetime that timeProcess has just written.
 */
package com.xiaomi.ai.domain.alarm.parser;

import com.xiaomi.ai.domain.alarm.parser.enumConst.SlotType;
import com.xiaomi.ai.domain.alarm.parser.enumConst.intents;
import com.xiaomi.ai.domain.alarm.recognizer.CircleRecognizer;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizeResult;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostProcess {

    private static final Logger logger = LoggerFactory.getLogger(PostProcess.class.getName());


    /**
     * 后处理，包括timeProcess等
     *
     * @param rawSemantic 语义
     * @param traceId     请求id
     */
    public static Semantic postProcess(Semantic rawSemantic, String traceId) {

        if (rawSemantic == null) {
            return rawSemantic;
        }

        // other 直接返回
        if (intents.other().equals(rawSemantic.intent())) {
            return rawSemantic;
        }

        Semantic  legalSemantic = rawSemantic;

        // 合并date和time为datetime
        legalSemantic = timeProcess(legalSemantic, traceId);


        // 去掉datetime里的循环词
        legalSemantic = datetime2TimeCircle(legalSemantic, traceId);

        return legalSemantic;

    }




    /**
     * datetime 里出现循环词时，删掉循环词
     */
    private static Semantic datetime2TimeCircle(Semantic semantic, String traceId) {


        // A blank or missing datetime returns at once, without calling the recognizer.
        String datetime = semantic.getRawValue(SlotType.datetime(), "");
        if (StringUtils.isBlank(datetime)) {
            return semantic;
        }

        // circle
        try {
            List<RecognizeResult> circles = CircleRecognizer.getInstance().extract(datetime, System.currentTimeMillis(), "Asia/Shanghai", true);
            if (circles != null && circles.size() > 0) {
                RecognizeResult circle = circles.get(0);
                String circleValue = circle.getValue();
                // Keeps only the text after the circle's inclusive end index. If the first circle
                // ends at index 1, "每天八点" keeps "八点".
                datetime = datetime.substring(circle.getEndIdx() + 1);

                // The slot is removed so that nothing is left when only the circle words were
                // present; a non-blank remainder is written back below.
                semantic = semantic.deleteSlot(SlotType.datetime());
            }
        } catch (Exception e) {
            // If the call throws, datetime keeps its untrimmed text, which is then written back as
            // is.
            logger.error("extract circle error: ", e);
        }

        if (StringUtils.isNotBlank(datetime)) {
            return semantic.setRawValue(SlotType.datetime(), datetime);
        }
        return semantic;
    }


    /**
     * 将date和time拼接为datetime
     */
    private static Semantic timeProcess(Semantic rawSemantic, String traceId) {

        Semantic semantic = rawSemantic;

        String date = semantic.getRawValue(SlotType.date(), "");
        String time = semantic.getRawValue(SlotType.time(), "");
        // Date comes before time, so "明天" + "八点" gives "明天八点". When both are missing the text is
        // empty and any existing datetime slot is kept. The date and time slots themselves are not
        // removed.
        String datetime = date + time;
        if (StringUtils.isNotBlank(datetime)) {
            return semantic.setRawValue(SlotType.datetime(), datetime);
        }

        return semantic;
    }

}
