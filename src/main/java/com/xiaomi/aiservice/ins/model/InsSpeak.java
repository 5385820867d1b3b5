/*
 * Named speech template made of one or more `SpeakBody` entries. Each entry holds a vendor, source
 * text and an `MaScript` that starts as null and is filled later through `setScript`. Both classes
 * have no-arg constructors alongside the field constructors, and every field can be changed
 * through setters.
 */
package com.xiaomi.aiservice.ins.model;

import com.xiaomi.aiservice.script.compile.MaScript;

import java.io.Serializable;
import java.util.List;

public class InsSpeak implements Serializable {

    private String name;
    private List<SpeakBody> cont;

    /**
     * Keeps the caller's list reference as it is, so later changes to that list show up here.
     */
    public InsSpeak(String name, List<SpeakBody> cont) {
        this.name = name;
        this.cont = cont;
    }

    public InsSpeak() {
    }

    public List<SpeakBody> getCont() {
        return cont;
    }

    public String getName() {
        return name;
    }

    public void setCont(List<SpeakBody> cont) {
        this.cont = cont;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * One vendor-specific variant of the template; `src` holds source text and `script` stays null
     * until a caller sets it.
     */
    public static class SpeakBody implements Serializable {

        private String vendor;

        private String src;

        private MaScript script;

        /**
         * Takes `vendor` first, although it assigns `src` first; passing the arguments in the
         * wrong order would swap the two fields without any error.
         */
        public SpeakBody(String vendor, String src) {
            this.src = src;
            this.vendor = vendor;
        }

        public SpeakBody() {
        }

        public MaScript getScript() {
            return script;
        }

        public String getSrc() {
            return src;
        }

        public String getVendor() {
            return vendor;
        }

        public void setScript(MaScript script) {
            this.script = script;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }
    }

}
