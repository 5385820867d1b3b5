/*
 * Picks the reply text for an AlarmIntention by routing it to one processor per operation. The
 * single shared INSTANCE is built eagerly, and its private constructor creates every processor
 * once, so all calls reuse the same processor objects. getNlgResponse first sends unsupported
 * actions to the not-supported processor, then switches on the operation string. "stop" and
 * unknown operations fall through to the default reply. getToSpeak is an identical entry point.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToSpeakCenter {
    /**
     * This is the eagerly created singleton; because the constructor is private, this is the only
     * instance.
     */
    public static final ToSpeakCenter INSTANCE = new ToSpeakCenter();
    private Logger LOGGER = LoggerFactory.getLogger(ToSpeakCenter.class);

    private NotSupportToSpeakProcessor notSupportToSpeakProcessor;
    private CreateToSpeakProcessor createToSpeakProcessor;
    private OpenToSpeakProcessor openToSpeakProcessor;
    private CloseToSpeakProcessor closeToSpeakProcessor;
    private DeleteToSpeakProcessor deleteToSpeakProcessor;
    private QueryToSpeakProcessor queryToSpeakProcessor;
    private PauseToSpeakProcessor pauseToSpeakProcessor;
    private ProceedToSpeakProcessor proceedToSpeakProcessor;
    private StopToSpeakProcessor stopToSpeakProcessor;
    private ModifyToSpeakProcessor modifyToSpeakProcessor;
    private CancelToSpeakProcessor cancelToSpeakProcessor;

    private ToSpeakCenter() {
        this.notSupportToSpeakProcessor = new NotSupportToSpeakProcessor();
        this.createToSpeakProcessor = new CreateToSpeakProcessor();
        this.openToSpeakProcessor = new OpenToSpeakProcessor();
        this.closeToSpeakProcessor = new CloseToSpeakProcessor();
        this.deleteToSpeakProcessor = new DeleteToSpeakProcessor();
        this.queryToSpeakProcessor = new QueryToSpeakProcessor();
        this.pauseToSpeakProcessor = new PauseToSpeakProcessor();
        this.proceedToSpeakProcessor = new ProceedToSpeakProcessor();
        this.stopToSpeakProcessor = new StopToSpeakProcessor();
        this.modifyToSpeakProcessor = new ModifyToSpeakProcessor();
        this.cancelToSpeakProcessor = new CancelToSpeakProcessor();
    }

    /**
     * The switch compares operation names exactly and case-sensitively. A null operation makes the
     * String switch throw NullPointerException.
     */
    public String getNlgResponse(AlarmIntention alarmIntention, ParamPackage paramPackage) {

        // Unsupported actions are checked before the operation switch.
        if (alarmIntention.isActionNotSupported()) {
            return this.notSupportToSpeakProcessor.fillNlgRequest(alarmIntention);
        } else {
            switch (alarmIntention.getOperation()) {
                case "create":
                    // Create is the only operation whose processor also receives the ParamPackage.
                    return this.createToSpeakProcessor.fillNlgRequest(alarmIntention, paramPackage);
                case "open":
                    return openToSpeakProcessor.fillNlgRequest(alarmIntention);
                case "close":
                    return closeToSpeakProcessor.fillNlgRequest(alarmIntention);
                case "delete":
                    return deleteToSpeakProcessor.fillNlgRequest(alarmIntention);
                case "query":
                    return queryToSpeakProcessor.fillNlgRequest(alarmIntention);
                case "stop":
                    break;
                case "pause":
                    return pauseToSpeakProcessor.fillNlgRequest(alarmIntention);
                case "cancel":
                    // The cancel processor is called through toSpeak rather than fillNlgRequest.
                    return cancelToSpeakProcessor.toSpeak(alarmIntention);
                case "proceed":
                    return proceedToSpeakProcessor.fillNlgRequest(alarmIntention);
                case "modify":
                    return modifyToSpeakProcessor.fillNlgRequest(alarmIntention);
                default: {
                }
            }
        }
        // Reached for "stop" and any operation not listed above.
        return "好的";
    }

    /**
     * This behaves the same as getNlgResponse, with identical arguments and result.
     */
    public String getToSpeak(AlarmIntention alarmIntention, ParamPackage paramPackage) {
        return getNlgResponse(alarmIntention, paramPackage);
    }

}
