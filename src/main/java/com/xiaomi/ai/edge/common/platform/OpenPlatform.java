package com.xiaomi.ai.edge.common.platform;

import java.util.List;

/**
 * Open-platform settings kept on the edge: an assistant's custom setting and the slots each
 * instruction accepts, both looked up by config id and version.
 */
public abstract class OpenPlatform {

    public abstract CustomSettingResponse getCustomSetting(String id, long version, String assistantId);

    public abstract ValidInstResponse getValidateInstruction(String id, long version, List<String> instructions);
}
