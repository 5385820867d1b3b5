/*
 * Wraps a single Signal as the payload of a provider response, with a chainable setter and a
 * toString that prints the wrapped signal.
 */
package com.xiaomi.ai.local.interfaces.resource_provider.system_control;

import com.xiaomi.ai.local.interfaces.resource_provider.ProviderResponse;

public class CheckSignalResponse extends ProviderResponse<CheckSignalResponse.CheckSignalData> {
    public static class CheckSignalData {
        private Signal mSignal;

        @Override
        public String toString() {
            return "CheckSignalData{" +
                    "mSignal=" + mSignal +
                    '}';
        }

        public Signal getSignal() {
            return mSignal;
        }

        /**
         * Returns this so calls can be chained; passing null is accepted, and toString then prints
         * mSignal=null.
         */
        public CheckSignalData setSignal(Signal signal) {
            mSignal = signal;
            return this;
        }
    }
}
