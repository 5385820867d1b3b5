/*
 * Immutable pair of a time token and a timestamp, returned by TimeUtil.covertTokenAndTs.
 * ConvertUtil reads its token to begin the spoken answer.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

public class ConvertedTokenAndTs {
    private String token;

    private long ts;

    public ConvertedTokenAndTs(String token, long ts) {
        this.token = token;
        this.ts = ts;
    }

    public String getToken() {
        return this.token;
    }

    public long getTs() {
        return this.ts;
    }

    @Override
    public String toString() {
        return "ConvertedTokenAndTs{" +
                "ts=" + ts +
                ", token='" + token + '\'' +
                '}';
    }
}
