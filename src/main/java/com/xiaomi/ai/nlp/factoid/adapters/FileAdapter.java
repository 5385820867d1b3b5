/*
 * Rewrites month durations for bare month tokens such as 三月 or 3月份. The rewrite applies only when
 * the token's month-grain duration equals the reference's own month one year earlier. Such a
 * duration is reset to run from the first of the current month up to the reference time. Entities
 * are changed in place, none are removed, and the same list is returned.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class FileAdapter extends DomainAdapter{

  private static final Pattern monthPattern = Pattern.compile("^(一|二|三|四|五|六|七|八|九|十|十一|十二|1|2|3|4|5|6|7|8|9|10|11|12)月份?$");

  @Override
  public List<FactoidEntity> adapt(List<FactoidEntity> entities, DateTime reference,
      TimeZone timeZone) {
    int nowYear = reference.getYear();
    int nowMonth = reference.getMonthOfYear();
    // These are the start and end of the reference month one year back. Matching compares their
    // toString output with the model's strings, so both must use the same text format.
    DateTime tmpStartTime = new DateTime(nowYear-1, nowMonth, 1, 0, 0, 0);
    DateTime tmpEndTime = tmpStartTime.plusMonths(1);
    for (FactoidEntity entity : entities) {
      DateTimeModel tmpDur = (DateTimeModel) entity.getRefDateTimeModelMap().getOrDefault("duration", null);
      Matcher matcher = monthPattern.matcher(entity.getToken());
      // a bare month resolved to the current month of last year becomes this month up to the reference time
      if (tmpDur != null && matcher.matches() && StringUtils.equalsAnyIgnoreCase(tmpDur.getGrain(), "month")
              && StringUtils.equalsAnyIgnoreCase(tmpDur.getStart(), tmpStartTime.toString())
              && StringUtils.equalsAnyIgnoreCase(tmpDur.getEnd(), tmpEndTime.toString())) {
        tmpDur.setStart(new DateTime(nowYear, nowMonth, 1, 0, 0, 0).toString());
        tmpDur.setEnd(reference.toString());
      }
    }
    return entities;
  }
}
