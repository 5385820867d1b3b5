/*
 * Narrows a list of AIVS alarm items to the ones a parsed alarm intention refers to, and provides
 * helpers that pick, sort, count and cap those items. The main filter either takes items by
 * selected index or chains several filters in turn: type, repeat-ringing, circle-and-time, event,
 * operate-filter-type and on/off status. Each step builds a new list from the previous one, and
 * none of the methods changes the lists it receives. filterUpload routes by action, adding an
 * expiry check and a 50-item cap for reminders.
 */
package com.xiaomi.ai.domain.alarm.provider.operate;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.common.OperateFilterType;
import com.xiaomi.ai.domain.alarm.common.OperationType;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.utils.CollectionUtils;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewAlarmFilterAivs {
    private static final Logger LOGGER = LoggerFactory.getLogger(NewAlarmFilterAivs.class);
    private static final Gson gson = GsonUtils.gson();
    /**
     * Maximum number of items limitForUpload returns.
     */
    private static final Integer miai_limit_count = 50;

    /**
     * Orders items by update time, newest first, by negating the ascending millisecond comparison;
     * if either update time fails to parse it returns 1, placing the first argument after the
     * second.
     */
    private static Comparator<AivsAlarmItem> recentSetcomparator = new Comparator<AivsAlarmItem>() {
        @Override
        public int compare(AivsAlarmItem o1, AivsAlarmItem o2) {
            try {
                DateTime dateTime1 = DateTime.fromDateTimeString(o1.getUpdateDatetime());
                DateTime dateTime2 = DateTime.fromDateTimeString(o2.getUpdateDatetime());
                return -Long.compare(dateTime1.getMillis(), dateTime2.getMillis());
            } catch (Exception e) {
                return 1;
            }
        }
    };

    /**
     * Orders items by ring time, earliest first; the result starts at -1 and stays there when
     * either time is null or parsing throws, so such a pair reports the first argument as smaller.
     */
    private static Comparator<AivsAlarmItem> recentCallcomparator = new Comparator<AivsAlarmItem>() {
        @Override
        public int compare(AivsAlarmItem o1, AivsAlarmItem o2) {
            int ans = -1;
            try {
                DateTime dateTime1 = TimeUtils.getDateTime(o1.getDatetime());
                DateTime dateTime2 = TimeUtils.getDateTime(o2.getDatetime());
                if (dateTime1 == null || dateTime2 == null) {
                    return ans;
                }
                ans = Long.valueOf(dateTime1.getMillis()).compareTo(dateTime2.getMillis());
            } catch (Exception ignore) {
            }
            return ans;
        }
    };

    /**
     * 根据输入的AlarmIntention进行过滤
     * 有选中序号时直接按序号取出；否则依次按类型、重复响铃、循环方式和时间、事件、操作过滤类型及开关状态过滤
     */
    public static List<AivsAlarmItem> filter(AlarmIntention in, ParamPackage pp, List<AivsAlarmItem> alarmItems) {

        // Without items or an action there is nothing to filter, and a fresh empty list is
        // returned rather than the input.
        if (alarmItems == null || alarmItems.size() == 0
                || in == null || StringUtils.isEmpty(in.getAction())) {
            return new ArrayList<>();
        }

        // Indexes are 1-based for positive values and count from the end for negative ones. With 5
        // items, 2 picks the second and -1 picks the last. 0 or any out-of-range index picks
        // nothing, and duplicates add the same item twice.
        if (!in.getSelectedIndexes().isEmpty()) {
            // 序号从1开始，负数表示从末尾倒数
            List<AivsAlarmItem> res = new ArrayList<>();
            List<Integer> indexes = in.getSelectedIndexes();
            int size = alarmItems.size();
            for (Integer index : indexes) {
                if (index == 0 || index > size || index < -size) {
                    continue;
                }
                if (index < 0) {
                    res.add(alarmItems.get(index + size));
                } else {
                    res.add(alarmItems.get(index - 1));
                }
            }
            return res;
        }

        // Type filtering comes first; an empty result returns early, so the later filters and
        // their logging are skipped.
        List<AivsAlarmItem> alarmItemsAfterType = selectWithType(alarmItems, pp, in);
        if (alarmItemsAfterType.size() == 0) {
            return alarmItemsAfterType;
        }
        LOGGER.debug("alarmItems in filterAivs after type:" + gson.toJson(alarmItemsAfterType));

        // Keeps only repeat-ringing items when the intention asks for them; otherwise the list is
        // copied unchanged.
        alarmItemsAfterType = filterRepeatRinging(alarmItemsAfterType, in.getRepeatRinging());
        LOGGER.debug("alarmItems in filterAivs after repeatRing:" + gson.toJson(alarmItemsAfterType));

        // Circle and time matching is delegated to NewAlarmFilterBase with the unified-filter flag
        // off.
        alarmItemsAfterType = NewAlarmFilterBase.filterWithCircleAndTimeAivs(alarmItemsAfterType, in, false);
        LOGGER.info("requestId:{}, alarmItems in filterAivs after circle and time" + gson.toJson(alarmItemsAfterType), pp.requestId());
        // The event and operate-filter-type steps run only when the intention has those fields
        // set, so an unset field never empties the list.
        if (in.isSetEvent()) {
            alarmItemsAfterType = filterEvent(alarmItemsAfterType, in.getEvent(), false);
        }
        if (in.isSetOperateFilterType()) {
            alarmItemsAfterType = filterOperateFilterType(alarmItemsAfterType, in.getOperateFilterType(), in.getOperation());
        }

        LOGGER.debug("alarmItems in filterAivs before status:" + gson.toJson(alarmItemsAfterType));
        // Only close and open filter by status; any other operation keeps items in both states.
        if (OperationType.getOperationType(in.getOperation()) == OperationType.CLOSE) {
            // 关闭时只保留开启中的，打开时只保留已关闭的
            alarmItemsAfterType = filterStatus(alarmItemsAfterType, "on");
        } else if (OperationType.getOperationType(in.getOperation()) == OperationType.OPEN) {
            alarmItemsAfterType = filterStatus(alarmItemsAfterType, "off");
        }

        LOGGER.info("alarmItems in filterAivs final:" + gson.toJson(alarmItemsAfterType));

        return alarmItemsAfterType;
    }

    /**
     * Drops type 1 items that are already expired at a reference time and keeps every other item.
     * The reference time is the duration's start_timestamp when a duration is given, else the
     * date-time's value_timestamp, else the current time, all in the intention's zone.
     */
    public static List<AivsAlarmItem> filterByTime(AlarmIntention in, List<AivsAlarmItem> alarmItems, ParamPackage pp) {
        String tz = in.getTimeZoneId();
        DateTime dateTime;
        // The reference time is parsed before the empty-list check, so malformed duration or
        // date-time JSON throws even when there are no items.
        if (StringUtils.isEmpty(in.getDuration())) {
            if (StringUtils.isEmpty(in.getDateTime())) {
                dateTime = new DateTime(System.currentTimeMillis(), tz);
            } else {
                net.sf.json.JSONObject alarmDatetime = net.sf.json.JSONObject.fromObject(in.getDateTime());
                dateTime = new DateTime(alarmDatetime.getLong("value_timestamp"), tz);
            }
        } else {
            net.sf.json.JSONObject alarmDuration = net.sf.json.JSONObject.fromObject(in.getDuration());
            dateTime = new DateTime(alarmDuration.getLong("start_timestamp"), tz);
        }
        List<AivsAlarmItem> finalResult = new ArrayList<>();
        if (alarmItems == null || alarmItems.isEmpty()) {
            return finalResult;
        }
        for (AivsAlarmItem alarmItem : alarmItems) {
            if (alarmItem.getType() == 1 && alarmItem.isExpired(dateTime.getMillis(), tz, true)) {
                continue;
            }
            finalResult.add(alarmItem);
        }
        return finalResult;
    }

    /**
     * Keeps items whose event matches the full event text according to
     * NewAlarmFilterBase.matchEvent, passing replaceThumb through unchanged.
     */
    private static List<AivsAlarmItem> filterEvent(List<AivsAlarmItem> alarmItems, String fullEvent, Boolean replaceThumb) {
        List<AivsAlarmItem> res = new ArrayList<>();
        for (AivsAlarmItem item : alarmItems) {
            if (NewAlarmFilterBase.matchEvent(fullEvent, item.getEvent(), replaceThumb)) {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Narrows items by the operate filter type; any type other than the four handled, including
     * null, yields an empty list.
     */
    public static List<AivsAlarmItem> filterOperateFilterType(List<AivsAlarmItem> alarmItems, OperateFilterType filterType,
                                                              String operation) {
        List<AivsAlarmItem> ansList = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Recent-set keeps items updated before now, sorts them newest first and returns only the
        // newest; for example, past update times of 09:00, 11:00 and 10:00 yield just the 11:00
        // item.
        if (filterType == OperateFilterType.RECENT_SET) {
            for (AivsAlarmItem item : alarmItems) {
                DateTime updateDatetime = TimeUtils.getDateTime(item.getUpdateDatetime());
                if (updateDatetime != null && updateDatetime.getMillis() < now) {
                    ansList.add(item);
                }
            }
            // 只取最近更新的那一个
            ansList.sort(recentSetcomparator);
            if (ansList.size() > 1) {
                // singletonList is immutable, so callers must not add to a narrowed result.
                ansList = Collections.singletonList(ansList.get(0));
            } else if (ansList.size() == 0 && alarmItems.size() == 1) {
                ansList.add(alarmItems.get(0));
            }
        } else if (filterType == OperateFilterType.RECENT_CALL) {
            // Recent-call keeps items whose ring time is now or later and whose status suits the
            // operation: off items for open, on items for anything else; only the earliest such
            // item is kept.
            for (AivsAlarmItem item : alarmItems) {
                DateTime updateDatetime = TimeUtils.getDateTime(item.getDatetime());
                if (updateDatetime != null && updateDatetime.getMillis() >= now) {
                    if ("open".equals(operation)) {
                        if (item.isOffStatus()) {
                            ansList.add(item);
                        }
                    } else {
                        if (item.isOnStatus()) {
                            ansList.add(item);
                        }
                    }
                }
            }
            ansList.sort(recentCallcomparator);
            if (ansList.size() > 1) {
                ansList = Collections.singletonList(ansList.get(0));
            }
        } else if (filterType == OperateFilterType.ON_STATUS) {
            for (AivsAlarmItem item : alarmItems) {
                if (item.isOnStatus()) ansList.add(item);
            }
        } else if (filterType == OperateFilterType.OFF_STATUS) {
            for (AivsAlarmItem item : alarmItems) {
                if (item.isOffStatus()) ansList.add(item);
            }
        }
        return ansList;
    }

    /**
     * repeatRinging为true时只保留重复响铃的闹钟，否则全部保留
     */
    private static List<AivsAlarmItem> filterRepeatRinging(List<AivsAlarmItem> alarmItems, Boolean repeatRinging) {
        List<AivsAlarmItem> filteredResults = new ArrayList<>();
        for (AivsAlarmItem alarmItem : alarmItems) {
            if (repeatRinging) {
                if (alarmItem.isRepeatRinging()) {
                    filteredResults.add(alarmItem);
                }
            } else {
                filteredResults.add(alarmItem);
            }
        }
        return filteredResults;
    }

    /**
     * 过滤状态（忽略大小写）
     */
    static List<AivsAlarmItem> filterStatus(List<AivsAlarmItem> alarmItems, String status) {
        List<AivsAlarmItem> results = new ArrayList<>();
        for (AivsAlarmItem item : alarmItems) {
            // String.valueOf turns a null status into the text null, so an item without a status
            // never matches on or off.
            if (String.valueOf(status).equalsIgnoreCase(String.valueOf(item.getStatus()))) {
                results.add(item);
            }
        }
        return results;
    }

    //filter for operation upload
    public static List<AivsAlarmItem> filterUpload(AlarmIntention intention, ParamPackage pp, List<AivsAlarmItem> alarmItems) {
        // Switching on the action throws NullPointerException when the action is null; alarm and
        // reminder go through filter, while timer and any other action get the input list back as
        // is.
        switch (intention.getAction()) {
            case "alarm":
                // use filterAivs only
                return filter(intention, pp, alarmItems);
            case "reminder":
                // Here the filtered list is computed, limited and returned.
                List<AivsAlarmItem> filteredAlarmList = filterByTime(intention, filter(intention, pp, alarmItems), pp);
                return limitForUpload(filteredAlarmList);
            case "timer":
                return alarmItems;
            default:
                return alarmItems;
        }
    }


    /**
     * Keeps the items for which NewAlarmFilterBase.matchCircleAndTimeAivs holds, passing
     * unifyFilter through; unlike filter, it applies no other step.
     */
    public static List<AivsAlarmItem> filterWithCircleAndTime(AlarmIntention in, List<AivsAlarmItem> allItems, boolean unifyFilter) {
        List<AivsAlarmItem> results = new ArrayList<>();
        for (AivsAlarmItem item : allItems) {
            if (NewAlarmFilterBase.matchCircleAndTimeAivs(item, in, unifyFilter)) {
                results.add(item);
            }
        }
        return results;
    }

    public static Integer getAlarmItemsCountByStatus(List<AivsAlarmItem> alarmItems, OperateFilterType operateFilterType, String operation) {
        // The implicit status comes from NewAlarmFilterBase; ON and OFF are counted
        // case-insensitively, so items stored as on or off count, and any other status gives -1. A
        // null status throws in the string switch.
        String implicitStatus = NewAlarmFilterBase.getImplicitStatus(operateFilterType, operation);
        switch (implicitStatus) {
            case "ON":
                return filterStatus(alarmItems, "ON").size();
            case "OFF":
                return filterStatus(alarmItems, "OFF").size();
            default:
                //unexpected
                return -1;
        }
    }

    /**
     * Caps items at miai_limit_count for upload; items whose ring time does not parse, or lies
     * more than ten years before or after now, are dropped first.
     */
    public static List<AivsAlarmItem> limitForUpload(List<AivsAlarmItem> alarmItems) {
        if (alarmItems == null) {
            return new ArrayList<>();
        }
        List<AivsAlarmItem> newAlarmItems = new ArrayList<>();
        for (AivsAlarmItem aivsAlarmItem : alarmItems) {
            DateTime dateTime = TimeUtils.getDateTime(aivsAlarmItem.getDatetime());
            // The bounds are rebuilt from new DateTime() on each check, in the default zone.
            if (dateTime != null
                    && dateTime.getMillis() <= new DateTime().plusYears(10).getMillis()
                    && dateTime.getMillis() >= new DateTime().plusYears(-10).getMillis()
            ) {
                newAlarmItems.add(aivsAlarmItem);
            }
        }
        // With at most 50 in-range items the filtered list is returned as is; 120 in-range items,
        // for example, go on to be trimmed to 50.
        if (newAlarmItems.size() <= miai_limit_count) {
            return newAlarmItems;
        }

        try {
            // key: newAlarmItems.index, value:时间点
            Map<Integer, Long> keyMap = new HashMap<>();
            for (int i = 0; i < newAlarmItems.size(); i++) {
                DateTime dateTime =
                        TimeUtils.getDateTime(newAlarmItems.get(i).getDatetime());
                keyMap.put(i, dateTime.getMillis());
            }
            Map<Integer, Long> sortMapByValue = CollectionUtils.sortMapByValue(keyMap);
            List<AivsAlarmItem> choiceAlamItems = new ArrayList<>();
            int currentCount = 0;
            for (Map.Entry<Integer, Long> entry : sortMapByValue.entrySet()) {
                if (currentCount >= miai_limit_count) {
                    break;
                }
                choiceAlamItems.add(newAlarmItems.get(entry.getKey()));
                currentCount++;

            }
            return choiceAlamItems;
        } catch (Exception e) {
            LOGGER.warn(ExceptionUtils.getFullStackTrace(e));
            return newAlarmItems.subList(0, miai_limit_count);
        }
    }

    /**
     * Returns the on item whose next occurrence comes first, or null if none qualifies. The next
     * occurrence is computed by TimeUtils.selectNearestDateTime from the item's circle,
     * expectedTimeStamp and the spoken circle.
     */
    public static AivsAlarmItem selectNearestAlarmItem(List<AivsAlarmItem> aivsAlarmItems, Long expectedTimeStamp, String voiceCilcle) {
        if (aivsAlarmItems.size() == 0) {
            return null;
        }
        // A single item is returned when it is on, with no time check; otherwise the method yields
        // null.
        if (aivsAlarmItems.size() == 1) {
            if (aivsAlarmItems.get(0).isOnStatus()) {
                return aivsAlarmItems.get(0);
            }
        } else {
            long currentNearestTimeStamp = 0;
            int currentNearestAlarm = -1;
            for (int i = 0; i < aivsAlarmItems.size(); i++) {
                AivsAlarmItem aivsAlarmItem = aivsAlarmItems.get(i);
                // Off items, items with unparsable times and items with no nearest occurrence are
                // skipped.
                if (aivsAlarmItem.isOffStatus()) {
                    continue;
                }
                DateTime dateTime = TimeUtils.getDateTime(aivsAlarmItem.getDatetime());
                if (dateTime == null) {
                    continue;
                }
                DateTime nearestDateTime = TimeUtils.selectNearestDateTime(dateTime, aivsAlarmItem.getCircle(), aivsAlarmItem.getCircleExtra(),
                        expectedTimeStamp, voiceCilcle, true
                );
                if (nearestDateTime == null) {
                    continue;
                }
                // A stored timestamp of 0 means no candidate yet; with nearest times 1000, 500 and
                // 800 the loop settles on index 1. Ties keep the earlier index, because only a
                // strictly smaller time replaces it.
                if (currentNearestTimeStamp == 0) {
                    currentNearestTimeStamp = nearestDateTime.getMillis();
                    currentNearestAlarm = i;
                } else {
                    if (nearestDateTime.getMillis() < currentNearestTimeStamp) {
                        currentNearestTimeStamp = nearestDateTime.getMillis();
                        currentNearestAlarm = i;
                    }
                }
            }
            if (currentNearestAlarm >= 0) {
                return aivsAlarmItems.get(currentNearestAlarm);
            }
        }
        return null;
    }

    /**
     * Keeps the items whose numeric type equals the one AivsAlarmItem.getIntActionType maps the
     * action to.
     */
    public static List<AivsAlarmItem> selectWithType(List<AivsAlarmItem> input, ParamPackage pp, AlarmIntention in) {
        List<AivsAlarmItem> outs = new ArrayList<>();
        if (input == null || input.isEmpty() || StringUtils.isEmpty(in.getAction())) {
            return outs;
        }
        int actionTypeInt = AivsAlarmItem.getIntActionType(in.getAction());
        for (AivsAlarmItem aivsAlarmItem : input) {
            if (aivsAlarmItem.getType() == actionTypeInt) {
                outs.add(aivsAlarmItem);
            }
        }
        return outs;
    }


    /**
     * Orders items by their next occurrence relative to dateTimeStamp and the spoken circle,
     * falling back to the raw ring time when no occurrence is found. A one-item list is returned
     * as the same instance.
     */
    public static List<AivsAlarmItem> sortAlarmItems(List<AivsAlarmItem> alarmItems, String voiceCircle, Long dateTimeStamp) {
        if (alarmItems == null || alarmItems.isEmpty()) {
            return new ArrayList<>();
        }
        if (alarmItems.size() == 1) {
            return alarmItems;
        }
        // key: index, value:最近时间点
        Map<Integer, Long> keyMap = new HashMap<>();
        for (int i = 0; i < alarmItems.size(); i++) {
            AivsAlarmItem aivsAlarmItem = alarmItems.get(i);
            DateTime dateTime = TimeUtils.getDateTime(aivsAlarmItem.getDatetime());
            if (dateTime == null) {
                continue;
            }
            // The circle is normalised through Circle.getCircle(...).name() before the lookup,
            // unlike selectNearestAlarmItem, which passes it raw.
            DateTime datetime1 = TimeUtils.selectNearestDateTime(dateTime, Circle.getCircle(aivsAlarmItem.getCircle()).name(), aivsAlarmItem.getCircleExtra(), dateTimeStamp, voiceCircle, true);
            if (datetime1 == null) {
                keyMap.put(i, dateTime.getMillis());
            } else {
                keyMap.put(i, datetime1.getMillis());
            }
        }
        Map<Integer, Long> sortMapByValue = CollectionUtils.sortMapByValue(keyMap);
        List<AivsAlarmItem> choiceAlamItems = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : sortMapByValue.entrySet()) {
            choiceAlamItems.add(alarmItems.get(entry.getKey()));
        }
        // Items with unparsable ring times are absent from the map, and if any was left out the
        // whole input is returned unsorted rather than losing items; for example, 4 items with one
        // bad time come back as the original 4 in their given order.
        if (choiceAlamItems.size() < alarmItems.size()) {
            return alarmItems;
        }
        return choiceAlamItems;
    }

    /**
     * Filters by the intention's event name; with no name, the input list itself is returned, not
     * a copy.
     */
    private static List<AivsAlarmItem> filterEvent(List<AivsAlarmItem> alarmItems, AlarmIntention in) {
        List<AivsAlarmItem> res = new ArrayList<>();
        if (StringUtils.isEmpty(in.getEventName())) {
            return alarmItems;
        }

        for (AivsAlarmItem item : alarmItems) {
            String aivsEventName = item.getEvent();
            if (NewAlarmFilterBase.matchEvent(in.getEventName(), aivsEventName, false)) {
                res.add(item);
            }
        }
        return res;
    }
}
