/*
 * Holds the parsed contents of a global switch file: a version, an audio number, three boolean
 * switches and a list of ResourceData entries. It declares getters only, so no method in this
 * class sets these values.
 */
package com.xiaomi.ai.updatemanager.model;

import java.util.List;

/**
 * @des 全局开关文件内容类
 */
public class FunctionControlBean {
    private int version;
    private int audioNumber;
    private boolean controlSwitch;
    private boolean rejectionSwitch;
    private boolean eosSwitch;
    private List<ResourceData> resources;

    @Override
    public String toString() {
        // Prints the resources list under the label resourceDataList, which differs from the field
        // name.
        return "FunctionControlBean{" +
                "version=" + version +
                ", audioNumber=" + audioNumber +
                ", controlSwitch=" + controlSwitch +
                ", rejectionSwitch=" + rejectionSwitch +
                ", eosSwitch=" + eosSwitch +
                ", resourceDataList=" + resources +
                '}';
    }

    public int getAudioNumber() {
        return audioNumber;
    }

    public List<ResourceData> getResources() {
        return resources;
    }

    public int getVersion() {
        return version;
    }

    public boolean isControlSwitch() {
        return controlSwitch;
    }

    public boolean isEosSwitch() {
        return eosSwitch;
    }

    public boolean isRejectionSwitch() {
        return rejectionSwitch;
    }
}
