package com.xiaomi.ai.edge.select;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.common.Optional;

import java.util.List;

/**
 * 该 SDK 用于选择是否调用在线 NLP
 */
public abstract class NlpSelector {

  /**
   * 网络状态
   */
  public enum NetworkState {
    /**
     * 网络正常
     */
    NORMAL,

    /**
     * 弱网
     */
    WEAK_NET,

    /**
     * 断网
     */
    NO_NET
  }

  /**
   * 预判断结果
   */
  public static class EarlierResult {

    /**
     * 是否需要调用在线，true表示调用在线，false表示不调用在线
     */
    public boolean selected;
  }

  /**
   * 最终的结果，OFFLINE表示选择了离线NLP的结果，ONLINE表示选择了在线NLP的结果，NONE表示空结果，即离线和在线NLP都是空。
   */
  public enum FinalOption {
    /**
     * The online result is used. The implementation never ends on ONLINE with a null or empty
     * online list.
     */
    ONLINE,
    /**
     * The offline result is used; the implementation picks this whenever there is no network and
     * no ongoing session decides first.
     */
    OFFLINE,
    /**
     * Neither result is used. This is also returned when an ongoing session's NLP side came back
     * empty, even if the other side has a result.
     */
    NONE
  }

  /**
   * 最终判定结果
   */
  public static class FinalResult {

    /**
     * 选择哪个 option
     */
    public FinalOption option;
  }

  /**
   * 走离线 NLP 之前判断是否需要走在线 NLP
   *
   * @param props 请求属性
   * @param offlineTranslations 离线 NLP 理解的结果
   * @param offlinePriority 离线 NLP 的优先级
   * @param networkState 网络状态
   * @return 是否需要走在线的结果
   */
  public abstract EarlierResult checkEarlierOffline(EdgeRequestProps props,
      List<Instruction<?>> offlineTranslations,
      Optional<EdgeResponse.Priority> offlinePriority, NetworkState networkState);

  /**
   * 在线 NLP 前调用判断是否需要走在线 NLP
   *
   * @param props 请求属性
   * @param offlineTranslations 离线 NLP 的结果
   * @param networkState 网络状态
   * @return 是否需要走在线 NLP 的结果
   */
  public abstract EarlierResult checkEarlierOnline(EdgeRequestProps props,
      List<Instruction<?>> offlineTranslations, NetworkState networkState);

  /**
   * 决策出最终结果
   *
   * @param props 请求属性
   * @param onlineInstructions 在线理解结果
   * @param offlineInstructions 离线得到的结果
   * @param priority 离线结果优先级
   * @param networkState 网络状态
   *
   * @return 最终的结果
   */
  public abstract FinalResult checkFinalResult(EdgeRequestProps props,
      List<Instruction<?>> onlineInstructions, List<Instruction<?>> offlineInstructions,
      Optional<EdgeResponse.Priority> priority, NetworkState networkState);

}
