/*
 * Combines a Provider that builds responses with a Parser that turns utterances into intentions.
 * init starts the provider's setup on a separate thread, builds the parser on the calling thread
 * in parallel, and waits for both before returning. Until init has run, the parser is null.
 */
package com.xiaomi.ai.domain.soundboxcontrol;

import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.domain.soundboxcontrol.common.Const;
import com.xiaomi.ai.domain.soundboxcontrol.parser.Parser;
import com.xiaomi.ai.domain.soundboxcontrol.provider.Provider;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.List;

import org.json.JSONObject;

public class SoundboxControlSolver {
    private Provider provider;
    private Parser parser;

    public SoundboxControlSolver() {
        provider = new Provider();
        parser = null;
    }

    /**
     * join makes sure provider.init has finished before the caller proceeds; if the wait is
     * interrupted, the exception is passed to the caller.
     */
    public SoundboxControlSolver init() throws InterruptedException {
        Thread thread = new Thread(new MyThread(), "provider.init");
        thread.start();

        parser = new Parser();
        thread.join();
        return this;
    }

    /**
     * Runs one parse with no dialog state and no environment so the parser does its first-use work
     * ahead of real queries.
     */
    public void warmUp(String query) {
        System.out.println("warmup for " + query);
        parser.parseIntentV2(query, null, null);
    }

    public List<String> getAllEntity() {
        return parser.entity().entityList();
    }

    public String getDomain() {
        return Const.DOMAIN;
    }

    public Parser getParser() {
        return parser;
    }

    /**
     * The utterance is upper-cased before parsing, so Latin letters match in either case, e.g.
     * "abc" becomes "ABC".
     */
    public JSONObject parseFor3_0(String utterance, EdgeRequestEnv requestEnv) {
        return parser.parse(utterance.toUpperCase(), requestEnv);
    }

    public EdgeIntention parseForIntentV2(String utterance, DialogState dialogState,
        EdgeRequestEnv edgeRequestEnv) {
        return parser.parseIntentV2(utterance.toUpperCase(), dialogState, edgeRequestEnv);
    }

    public EdgeResponse provideFor3_0(EdgeIntention edgeIntention, EdgeRequestProps requestProps) {
        return provider.provider(edgeIntention, requestProps);
    }

    public boolean release() {
        return provider.release();
    }

    /**
     * Runnable that init hands to the "provider.init" thread.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            provider.init();
        }
    }
}
