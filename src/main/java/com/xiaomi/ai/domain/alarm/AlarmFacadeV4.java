/*
 * Exposes the alarm and timer domain to the edge framework as a lazily created singleton. initEdge
 * builds the parser, a solver over that parser and an AlarmProvider, and the event handler. parse
 * and provide hand requests to the solver, handleEvent hands events to the event handler, and
 * setInference gives an available "alarm-icsf" model to the parser. The methods that use these
 * fields need initEdge to have run first, and release clears the fields again.
 */
package com.xiaomi.ai.domain.alarm;

import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.domain.alarm.parser.Parser;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmFacadeV4 extends EdgeDomainAbstractV4 {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmFacadeV4.class);
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile AlarmFacadeV4 instance;
    private Parser parser;
    private AlarmSolver alarmSolver;
    private AlarmEvent alarmEvent;

    private String[] warmupList = new String[] {
            "创建明天上午8点的闹钟",
            "创建明天上午九点的闹钟铃声是告白气球",
            "查询明天的闹钟",
            "还有多久上学",
            "打开明天的闹钟",
            "关闭明天九点的闹钟",
            "修改后天的闹钟",
            "删除九点的闹钟",

            "小爱停止闹钟",
            "倒计时3分钟",
            "我的倒计时",
            "倒计时还有多久",
            "关闭计时",
            "删除倒计时",
            "倒计时延长七分钟",
            "小爱暂停计时",
            "继续倒计时",
    };

    private AlarmFacadeV4() {

    }

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each building one. If construction throws, the trace is
     * printed and null is returned.
     */
    public static AlarmFacadeV4 getInstance() {
        if (instance == null) {
            synchronized (AlarmFacadeV4.class) {
                if (instance == null) {
                    try {
                        instance = new AlarmFacadeV4();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public boolean initEdge() {
        try {
            // The fields are set on the static instance, so getInstance must have run before
            // initEdge; any failure is rethrown unchecked rather than reported as false.
            AlarmFacadeV4.instance.parser = new Parser();
            AlarmFacadeV4.instance.alarmSolver = new AlarmSolver(parser, new AlarmProvider());
            AlarmFacadeV4.instance.alarmEvent = new AlarmEvent();
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean release() {
        // After this, getDomain, parse, provide, handleEvent and setInference with an alarm-icsf
        // inference need initEdge again.
        parser = null;
        alarmSolver = null;
        alarmEvent = null;
        return false;
    }

    @Override
    public boolean setInference(Inference inference) {
        if (inference != null) {
            // Only an inference that offers the "alarm-icsf" model is passed on; null or other
            // inferences are ignored, and true is still returned.
            if (inference.available("alarm-icsf")) {
                parser.singleRoundParser().setIcsfParser(inference);
            }
        }
        return true;
    }
    @Override
    public String getDomain() {
        return alarmSolver.getDomain();
    }

    @Override
    public List<String> getSupportedEvent() {
        // These names tell the framework which events to route to handleEvent.
        return Arrays.asList("Alerts.AlertsResult", "Application.CheckAppsFailed");
    }

    @Override
    public EdgeResponse handleEvent(Event<?> event, EdgeRequestProps props) {
        return alarmEvent.handleAlert(event, props);
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps props) {
        return alarmSolver.parseFor3_0(props);
    }

    @Override
    public EdgeResponse provide(EdgeIntention intention, EdgeRequestProps props) {
        return alarmSolver.provideFor3_0(intention, props);
    }
}
