/*
 * Stand-in for the maker's analytics SDK configuration (com.xiaomi.onetrack.Configuration): holds
 * the app id and channel; the switches are accepted and have no effect in the stand-in.
 */
package com.xiaomi.onetrack;

public class Configuration {
    private final String mAppId;
    private final String mChannel;

    private Configuration(Builder builder) {
        mAppId = builder.mAppId;
        mChannel = builder.mChannel;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannel() {
        return mChannel;
    }

    public static class Builder {
        private String mAppId;
        private String mChannel;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            mChannel = channel;
            return this;
        }

        public Builder setMode() {
            return this;
        }

        public Builder setExceptionCatcherEnable() {
            return this;
        }

        public Builder setUseCustomPrivacyPolicy() {
            return this;
        }

        public Builder setGAIDEnable() {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
