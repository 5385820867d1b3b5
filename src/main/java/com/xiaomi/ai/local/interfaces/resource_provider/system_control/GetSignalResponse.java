/*
 * Carries a list of Signal objects as the payload of a provider response, exposing the list
 * through a chainable setter and a toString that joins each entry's own text.
 */
package com.xiaomi.ai.local.interfaces.resource_provider.system_control;

import com.xiaomi.ai.local.interfaces.resource_provider.ProviderResponse;

import java.util.List;

public class GetSignalResponse extends ProviderResponse<GetSignalResponse.GetSignalData> {

    public static class GetSignalData {
        private List<Signal> mSignalList;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // A null list prints the literal text null, while an empty list yields an empty
            // string.
            if (mSignalList == null) {
                return "null";
            }
            // Entries are appended with no separator between them, and a null element would throw
            // on toString.
            for (Signal signal : mSignalList) {
                sb.append(signal.toString());
            }
            return sb.toString();
        }

        public List<Signal> getSignalList() {
            return mSignalList;
        }

        public GetSignalData setSignalList(List<Signal> signalList) {
            mSignalList = signalList;
            return this;
        }
    }
}
