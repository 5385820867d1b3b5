package com.xiaomi.ai.edge.common.model;

import com.xiaomi.ai.api.common.Event;

import java.util.List;

/**
 * Per-domain answer contract. parse turns a request into an EdgeIntention, provide answers with
 * it, and handleEvent covers the events listed by getSupportedEvent.
 */
public interface EdgeAnswerInterfaceV4 {

    /**
     * 获取domain名称
     */
    String getDomain();

    /**
     * 解析query
     *
     * @param request
     */
    EdgeIntention parse(EdgeRequestProps request);

    /**
     * 给出回答
     *
     * @param intention
     * @param request
     */
    EdgeResponse provide(EdgeIntention intention, EdgeRequestProps request);

    /**
     * 获取支持的事件列表
     */
    List<String> getSupportedEvent();

    /**
     * 处理事件
     *
     * @param event
     * @param requestProps
     */
    EdgeResponse handleEvent(Event<?> event, EdgeRequestProps requestProps);
}
