/*
 * Carries a list of SignalWithUnit entries as a provider response payload, with a chainable setter
 * and a toString that concatenates each entry's text.
 */
package com.xiaomi.ai.local.interfaces.resource_provider.system_control;

import com.xiaomi.ai.local.interfaces.resource_provider.ProviderResponse;

import java.util.List;

public class GetSignalWithUnitResponse extends ProviderResponse<GetSignalWithUnitResponse.GetSignalWithUnit> {

    public static class GetSignalWithUnit {
        private List<SignalWithUnit> mSignalList;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // A null list is rendered as null; for example a two-entry list prints both entry
            // strings back to back, and an empty list prints nothing.
            if (mSignalList == null) {
                return "null";
            }
            for (SignalWithUnit signal : mSignalList) {
                sb.append(signal.toString());
            }
            return sb.toString();
        }

        public List<SignalWithUnit> getSignalList() {
            return mSignalList;
        }

        /**
         * Stores the given list reference as is and returns this for chaining.
         */
        public GetSignalWithUnit setSignalList(List<SignalWithUnit> signalList) {
            mSignalList = signalList;
            return this;
        }
    }

}
