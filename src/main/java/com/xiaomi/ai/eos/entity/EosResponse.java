/*
 * Result of EosProcessor.predict: a FINISHED or NOT_FINISHED verdict, a score that is either the
 * model output or a fixed value on the rule, missing-feature and error paths, and whether the
 * look-and-talk rule decided it.
 */
package com.xiaomi.ai.eos.entity;

public class EosResponse {
    private EosType eosType;
    private float eosScore;
    private boolean isLookTalk;

    /**
     * isLookTalk stays false with this constructor.
     */
    public EosResponse(EosType eosType, float eosScore){
        this.eosType = eosType;
        this.eosScore = eosScore;
    }

    public EosResponse(EosType eosType, float eosScore, boolean isLookTalk){
        this.eosType = eosType;
        this.eosScore = eosScore;
        this.isLookTalk = isLookTalk;
    }

    public float getEosScore() {
        return eosScore;
    }

    public EosType getEosType() {
        return eosType;
    }

    public boolean isLookTalk() {
        return isLookTalk;
    }

    public void setEosScore(float eosScore) {
        this.eosScore = eosScore;
    }

    public void setEosType(EosType eosType) {
        this.eosType = eosType;
    }

    public void setLookTalk(boolean lookTalk) {
        isLookTalk = lookTalk;
    }
}
