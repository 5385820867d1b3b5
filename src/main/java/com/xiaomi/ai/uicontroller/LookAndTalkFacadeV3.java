/*
 * Exposes the look-and-talk domain to the edge framework as one shared instance. initEdge creates
 * a Provider, which loads its config, and a LookAndTalkParser. parse turns a request into an
 * EdgeIntention through that parser, and provide turns the intention into an EdgeResponse through
 * the Provider. parse, provide and setInference all use these two fields, so initEdge has to run
 * before them, and release clears them again.
 */
package com.xiaomi.ai.uicontroller;

import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.uicontroller.offline.LookAndTalkParser;
import com.xiaomi.ai.uicontroller.provider.Provider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookAndTalkFacadeV3 extends EdgeDomainAbstractV4 {

    private static final Logger LOGGER = LoggerFactory.getLogger(LookAndTalkFacadeV3.class);
    private static volatile LookAndTalkFacadeV3 instance = null;
    private LookAndTalkParser parser;
    private Provider provider;
    private String[] warmupListWithoutModel = {"请关机", "暂停", "大声一点", "声音再调小", "现在电量是多少"};
    private String[] warmupListWithModel = {"打开一下我的蓝牙好吗"};

    /**
     * Gives an empty list on every call, so this domain supplies no normalization data to speech
     * recognition.
     */
    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv env) {
        return new ArrayList<String>() {};
    }

    private LookAndTalkFacadeV3() throws Exception {
    }

    public static LookAndTalkFacadeV3 getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads that both saw null from
        // creating two instances.
        if (instance == null) {
            synchronized (LookAndTalkFacadeV3.class) {
                if (instance == null) {
                    try {
                        instance = new LookAndTalkFacadeV3();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public boolean initEdge() {
        this.provider = new Provider();
        provider.init();
        this.parser = new LookAndTalkParser();
        return true;
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps request) {
        EdgeIntention edgeIntention;
        try {
            edgeIntention = parser.parse(request);
        } catch (Exception e) {
            e.printStackTrace();
            edgeIntention = new EdgeIntention();
        }
        return edgeIntention;
    }

    @Override
    public boolean release() {
        this.provider = null;
        this.parser = null;
        return true;
    }

    @Override
    public boolean setInference(Inference inference) {
        // The inference reaches the parser's NLU part only when it reports lookandtalk-singleround
        // as available; a null or other inference is ignored, and true is returned either way.
        if (null != inference && inference.available("lookandtalk-singleround")) {
            parser.nluParser().setInference(inference);
        }
        return true;
    }

    @Override
    public EdgeResponse provide(EdgeIntention intention, EdgeRequestProps request){
        return provider.provider(intention, request);
    }

    @Override
    public String getDomain() {
        return "lookAndTalk";
    }

}
