package com.xiaomi.ai.baselibrary.onetrack;

import android.content.Context;

import java.util.Map;

public interface EntityClassInterface {
    /**
     * 获取事件名称
     *
     * @return le event name
     */
    String getEventName();

    /**
     * 获取 onetrack 上传的提示信息
     *
     * @return le tip info
     */
    String getOneTrackTip();

    /**
     * 获取具体上传参数
     *
     * @return le map
     */
    Map<String, Object> getOneTrackParams();


    /**
     * do track
     *
     * @param context le context
     */
    default void track(Context context) {
        // Forwards to OneTrackHelper.trackState, which sets the tip and fills in a missing device
        // ID before uploading.
        OneTrackHelper.trackState(context, this);
    }
}
