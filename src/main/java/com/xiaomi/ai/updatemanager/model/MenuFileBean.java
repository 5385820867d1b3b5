/*
 * Holds a menu file's contents: a HEAD with a version and an enable flag, plus the list of
 * ResourceData entries the menu describes.
 */
package com.xiaomi.ai.updatemanager.model;

import java.util.List;

/**
 * @des menu文件内容类
 */
public class MenuFileBean {
    private HEAD head;
    private List<ResourceData> resources;

    @Override
    public String toString() {
        return "MenuFileBean{" +
                "head=" + head +
                ", resources=" + resources +
                '}';
    }

    public HEAD getHead() {
        return head;
    }

    public List<ResourceData> getResources() {
        return resources;
    }

    public void setHead(HEAD head) {
        this.head = head;
    }

    public void setResources(List<ResourceData> resources) {
        this.resources = resources;
    }

    /**
     * Declared as a non-static inner class, so a HEAD instance can be created only with an
     * enclosing MenuFileBean, as in menu.new HEAD().
     */
    public class HEAD {
        private int version;
        private boolean enable;

        @Override
        public String toString() {
            // Prints enable before version, the reverse of the field order.
            return "HEAD{" +
                    "enable=" + enable +
                    ", version=" + version +
                    '}';
        }

        public int getVersion() {
            return version;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }


}
