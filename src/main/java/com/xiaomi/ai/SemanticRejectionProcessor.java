/*
 * Decides whether an edge request is rejected and rewrites its result when it is. initEdge loads
 * rejection config JSON, trying online data first and local data second, and parses it with Gson
 * into the shared dataEntity. process hands the request, its parsed contexts and that dataEntity
 * to SemanticUtil; on a REJECT verdict it turns the intention into a "nonsense" domain and puts
 * REJECT instructions into the edge response. Call initEdge before process so loaded config is
 * used; otherwise the empty DataEntity from the constructor is used, and after release it is null.
 */
package com.xiaomi.ai;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.edge.common.model.EdgeInitInterface;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.entity.SemanticRejectionRequest;
import com.xiaomi.ai.entity.SemanticRejectionResponse;
import com.xiaomi.ai.entity.common.ContextRequest;
import com.xiaomi.ai.entity.common.RejectionEntity;
import com.xiaomi.ai.entity.data.DataEntity;
import com.xiaomi.ai.utils.ContextUtil;
import com.xiaomi.ai.utils.DataUtil;
import com.xiaomi.ai.utils.InstructionUtil;
import com.xiaomi.ai.utils.IntentionUtil;
import com.xiaomi.ai.utils.SemanticUtil;
import com.xiaomi.aiservice.thrift.duplex.rejection.service.RejectionType;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticRejectionProcessor implements EdgeInitInterface {
    /**
     * IDENTITY naming means JSON keys must match DataEntity field names exactly.
     */
    private final Gson gson;

    /**
     * Replaced only when initEdge parses non-blank config; set to null by release.
     */
    private DataEntity dataEntity;

    public SemanticRejectionProcessor() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gson = builder.create();
        dataEntity = new DataEntity();
    }

    private static Logger LOGGER = LoggerFactory.getLogger(SemanticRejectionProcessor.class);

    @Override
    public boolean initEdge() {
        // The outer catch makes initEdge return true even when local loading or parsing throws; in
        // that case dataEntity keeps its previous value, because the assignment happens only after
        // fromJson returns.
        try {
            String cloudData = "";

            try {
                cloudData = DataUtil.loadOnlineData();
            } catch (Exception e) {
                // An online failure is only logged, so control falls through to the local
                // fallback.
                LOGGER.error("load online data failure! exception:{}", e);
            }

            // isBlank is true for null, empty or whitespace-only text, so any of those online
            // results switches to local data.
            if (StringUtils.isBlank(cloudData)) {
                cloudData = DataUtil.loadLocalData();
            }

            // When both sources are blank, the current dataEntity stays as it was.
            if (StringUtils.isNotBlank(cloudData)) {
                this.dataEntity = gson.fromJson(cloudData, DataEntity.class);
            }
        } catch (Exception ex) {
            LOGGER.error("load rejection config data failure!");
        }
        return true;
    }

    @Override
    public boolean setInference(Inference inference) {
        return false;
    }

    @Override
    public boolean setData(Object data) {
        return false;
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv edgeRequestEnv) {
        return null;
    }

    @Override
    public boolean release() {
        // After this, process passes null data to SemanticUtil until an initEdge call parses
        // non-blank config again.
        dataEntity = null;
        return false;
    }

    /**
     * 处理用户请求, 对于reject，domain：nonsense、instructionList：REJECT指令
     */
    public SemanticRejectionResponse process(SemanticRejectionRequest semanticRejectionRequest) {
        // The response starts out holding the request's intention and edge response, so a
        // non-REJECT verdict or an exception returns them as they came in.
        SemanticRejectionResponse semanticRejectionResponse = new SemanticRejectionResponse();
        semanticRejectionResponse.setEdgeIntention(semanticRejectionRequest.getEdgeIntention());
        semanticRejectionResponse.setEdgeResponse(semanticRejectionRequest.getEdgeResponse());

        try {
            ContextRequest contextRequest = ContextUtil.process(semanticRejectionRequest.getEdgeRequestProps().getContexts());
            RejectionEntity rejectionResponse = SemanticUtil.process(
                semanticRejectionRequest, dataEntity, contextRequest);
            // The type is recorded before the REJECT branch, so an exception thrown later in that
            // branch leaves the type set and the intention partly rewritten; a null type is stored
            // and then throws at name(), which the catch absorbs.
            semanticRejectionResponse.setRejectionType(rejectionResponse.getRejectionType());
            String rejectionType = rejectionResponse.getRejectionType().name();
            if (StringUtils.equals(rejectionType, RejectionType.REJECT.name())){
                // The nonsense intention is built from the raw query, with an empty string as the
                // second argument.
                IntentsWithRelation relation = IntentionUtil.generateNonsenseIntention(
                        semanticRejectionRequest.getEdgeRequestProps().getQuery(), "");
                semanticRejectionResponse.getEdgeIntention().setIntentsWithRelation(relation);
                semanticRejectionResponse.getEdgeIntention().setDomain("nonsense");
                // Score and probability are both forced to -1.0 for every rejected request.
                semanticRejectionResponse.getEdgeIntention().setScore(-1.0);
                semanticRejectionResponse.getEdgeIntention().setProb(-1.0);
                List instructions = InstructionUtil.processReject(
                        semanticRejectionRequest.getEdgeRequestProps().getQuery());
                semanticRejectionResponse.getEdgeResponse().setInstructionList(instructions);
            }

        } catch (Exception exception) {
            // Every failure is logged and swallowed, so process never throws and always returns
            // the response object.
            LOGGER.error("SemanticRejectionResponse failure! exception:{}", exception);
        }

        return semanticRejectionResponse;
    }
}
