/*
 * Decides whether to call online NLP before and after offline NLP runs, and which result to keep
 * at the end. Each check first reads the latest offline session item from the request contexts. If
 * that item's dialog is still PROCESSING and has a known source type, the session's source and
 * domain steer the choice, so a running dialog stays with the NLP that produced it. Otherwise
 * defaults apply, based on network state, offline priority and whether the offline domain is
 * "phonecall". Domains come from the first intent of the first Nlp.IntentsWithRelation
 * instruction.
 */
package com.xiaomi.ai.edge.select;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.util.ContextUtils;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NlpSelectorImpl extends NlpSelector {

  private static final Logger log = LoggerFactory.getLogger(NlpSelectorImpl.class);

  @Override
  public EarlierResult checkEarlierOffline(EdgeRequestProps props,
      List<Instruction<?>> offlineTranslations,
      Optional<EdgeResponse.Priority> priority, NetworkState networkState) {
    log.info("check earlier offline params: networkState {}, priority {}", networkState, priority);
    EarlierResult eResult = new EarlierResult();
    // Starts as true; each early return keeps it unless it is set false just before.
    eResult.selected = true;

    String domain = getDomain(offlineTranslations);

    // get session source
    Pair<Nlp.SourceType, String> data = latestProcessingSource(props);
    // A running offline-NLP session in the same domain returns true. A running online-NLP session
    // returns false whatever its domain.
    if (data != null && data.left != Nlp.SourceType.UNKNOWN) {
      log.info("check earlier offline session source type {}, domain {}", data.left, data.right);
      if (Objects.equals(domain, data.right) && (data.left == Nlp.SourceType.ONLINE_ASR_OFFLINE_NLP
          || data.left == Nlp.SourceType.OFFLINE_ASR_OFFLINE_NLP)) {
        return eResult;
      }

      if (data.left == Nlp.SourceType.ONLINE_ASR_ONLINE_NLP
          || data.left == Nlp.SourceType.OFFLINE_ASR_ONLINE_NLP) {
        eResult.selected = false;
        return eResult;
      }
    }

    // default
    if (networkState == NetworkState.NO_NET) {
      return eResult;
    }

    // With WEAK_NET and an empty priority this returns true; WEAK_NET with Low falls through to
    // the phonecall check.
    if (networkState == NetworkState.WEAK_NET && (!priority.isPresent()
        || priority.get() != EdgeResponse.Priority.Low)) {
      return eResult;
    }

    if (Objects.equals(domain, "phonecall")) {
      return eResult;
    }
    eResult.selected = false;
    return eResult;
  }

  @Override
  public EarlierResult checkEarlierOnline(EdgeRequestProps props,
      List<Instruction<?>> offlineTranslations,
      NetworkState networkState) {
    log.info("check earlier online params: networkState: {}", networkState);

    EarlierResult eResult = new EarlierResult();
    // Starts as false and mirrors checkEarlierOffline with the online and offline session roles
    // swapped.
    eResult.selected = false;
    String domain = getDomain(offlineTranslations);

    // get session source
    Pair<Nlp.SourceType, String> data = latestProcessingSource(props);
    if (data != null && data.left != Nlp.SourceType.UNKNOWN) {
      log.info("check earlier offline session source type {}, domain {}", data.left, data.right);

      // A running online-NLP session in the same domain returns true. A running offline-NLP
      // session returns false whatever its domain.
      if (Objects.equals(domain, data.right) && (data.left == Nlp.SourceType.ONLINE_ASR_ONLINE_NLP
          || data.left == Nlp.SourceType.OFFLINE_ASR_ONLINE_NLP)) {
        eResult.selected = true;
        return eResult;
      }

      if (data.left == Nlp.SourceType.ONLINE_ASR_OFFLINE_NLP
          || data.left == Nlp.SourceType.OFFLINE_ASR_OFFLINE_NLP) {
        eResult.selected = false;
        return eResult;
      }
    }

    // default
    if (networkState == NetworkState.NO_NET) {
      return eResult;
    }

    if (Objects.equals(domain, "phonecall")) {
      return eResult;
    }

    eResult.selected = true;
    return eResult;
  }

  @Override
  public FinalResult checkFinalResult(EdgeRequestProps props,
      List<Instruction<?>> onlineInstructions,
      List<Instruction<?>> offlineInstructions,
      Optional<EdgeResponse.Priority> offlinePriority, NetworkState networkState) {
    log.info("check final result params: networkState {}, offlinePriority {}", networkState,
        offlinePriority);
    FinalResult fResult = new FinalResult();
    // Starts at ONLINE. Session rules may return early; otherwise the defaults and then the empty
    // check below adjust it.
    fResult.option = FinalOption.ONLINE;

    String offlineDomain = getDomain(offlineInstructions);
    String onlineDomain = getDomain(onlineInstructions);

    // get session source
    Pair<Nlp.SourceType, String> data = latestProcessingSource(props);
    if (data != null && data.left != Nlp.SourceType.UNKNOWN) {
      log.info("check final offline session source type {}, domain {}", data.left, data.right);

      // For a running session, a result in the session's domain from the same NLP is kept. If that
      // NLP returned nothing, NONE is chosen even when the other side has results. A non-empty
      // result in a different domain falls through to the defaults.
      if ((data.left == Nlp.SourceType.ONLINE_ASR_ONLINE_NLP
          || data.left == Nlp.SourceType.OFFLINE_ASR_ONLINE_NLP)) {
        if (Objects.equals(onlineDomain, data.right)) {
          fResult.option = FinalOption.ONLINE;
          return fResult;
        } else if (onlineInstructions == null || onlineInstructions.isEmpty()) {
          // 当前结果为空但会话还在继续, 采用空结果
          fResult.option = FinalOption.NONE;
          return fResult;
        }
      } else if (data.left == Nlp.SourceType.ONLINE_ASR_OFFLINE_NLP
          || data.left == Nlp.SourceType.OFFLINE_ASR_OFFLINE_NLP) {
        if (Objects.equals(offlineDomain, data.right)) {
          fResult.option = FinalOption.OFFLINE;
          return fResult;
        } else if (offlineInstructions == null || offlineInstructions.isEmpty()) {
          // 当前结果为空但会话还在继续, 采用空结果
          fResult.option = FinalOption.NONE;
          return fResult;
        }
      }
    }

    // default
    if (networkState == NetworkState.NO_NET) {
      fResult.option = FinalOption.OFFLINE;
    } else if (networkState == NetworkState.WEAK_NET
        && (!offlinePriority.isPresent() || offlinePriority.get() != EdgeResponse.Priority.Low)) {
      fResult.option = FinalOption.OFFLINE;
    } else if (Objects.equals(offlineDomain, "phonecall")) {
      fResult.option = FinalOption.OFFLINE;
    }

    // check empty
    if (fResult.option == FinalOption.ONLINE && (onlineInstructions == null
        || onlineInstructions.isEmpty())) {
      fResult.option =
          offlineInstructions == null || offlineInstructions.isEmpty() ? FinalOption.NONE
              : FinalOption.OFFLINE;
    }
    log.info("check final result choose option : {}", fResult.option);
    return fResult;
  }

  /**
   * Only JsonProcessingException is caught and turned into null; other exceptions propagate to the
   * caller.
   */
  private String getDomain(ObjectNode node) {
    try {
      return IntentUtils.readIntentsWithRelation(node).intents().get(0)
          .getInfo().getDomain();
    } catch (JsonProcessingException e) {
      log.warn("read intentWithRelation data failed.", e);
    }
    return null;
  }

  /**
   * Returns null for a null list or when no instruction has the full name
   * "Nlp.IntentsWithRelation". Only the first such instruction is used.
   */
  private String getDomain(List<Instruction<?>> results) {
    if (results == null) {
      return null;
    }

    for (Instruction<?> result : results) {
      if (Objects.equals(result.getFullName(), "Nlp.IntentsWithRelation")) {
        Nlp.IntentsWithRelation payload = (Nlp.IntentsWithRelation) result.getPayload();
        return getDomain(payload.getIntent());
      }
    }

    return null;
  }

  /**
   * Returns the domain and dialog status of the first intent. It returns null for a missing item,
   * an absent intention, or any exception, since all exceptions are caught here.
   */
  private Pair<String, DialogStatus> getStatus(Nlp.OfflineSessionItemInfo info) {
    if (info == null || !info.getIntention().isPresent()) {
      return null;
    }

    try {
      IntentionInfo intentionInfo = IntentUtils
          .readIntentsWithRelation((JsonNode) info.getIntention().get()).intents().get(0).getInfo();
      String domain = intentionInfo.getDomain();
      DialogStatus status = intentionInfo.getDialogStatus();
      return new Pair<>(domain, status);
    } catch (Exception e) {
      log.warn("read intentWithRelation data and get dialog status failed.", e);
    }
    return null;
  }

  /**
   * Yields the source type and domain only for a session still PROCESSING with a source type
   * present; null sends callers to their defaults. Callers also treat UNKNOWN like null.
   */
  private Pair<Nlp.SourceType, String> latestProcessingSource(EdgeRequestProps props) {
    if (props == null) {
      return null;
    }

    Nlp.OfflineSessionItemInfo latestSessionItem = ContextUtils.getSessionItem(props.getContexts());
    Pair<String, DialogStatus> pair = getStatus(latestSessionItem);
    // A non-null pair implies latestSessionItem is non-null, because getStatus returns null for a
    // null item.
    if (pair != null && pair.right == DialogStatus.PROCESSING
        && latestSessionItem.getSourceType().isPresent()) {
      return new Pair<>(latestSessionItem.getSourceType().get(), pair.left);
    }

    return null;
  }
}
