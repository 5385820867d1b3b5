package com.xiaomi.ai.uicontroller.offline;

import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.Inference;

/**
 * The screen-command parser of the look-and-talk domain, as far as the build needs it: the domain
 * is excluded from offline NLP (NlpController), so a request gets an empty intention here, and the
 * model-based NLU parser only keeps the inference it is handed.
 */
public class LookAndTalkParser {
    private final NluParser nluParser = new NluParser();

    public EdgeIntention parse(EdgeRequestProps request) {
        return new EdgeIntention();
    }

    public NluParser nluParser() {
        return nluParser;
    }

    public static class NluParser {
        private volatile Inference inference;

        public void setInference(Inference inference) {
            this.inference = inference;
        }

        public Inference getInference() {
            return inference;
        }
    }
}
