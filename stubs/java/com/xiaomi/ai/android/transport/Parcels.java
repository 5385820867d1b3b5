// Stand-in for the maker's transport library: how the contract writes an optional Bundle.
package com.xiaomi.ai.android.transport;

import android.os.Bundle;
import android.os.Parcel;

final class Parcels {
    private Parcels() {
    }

    static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
        }
    }

    static Bundle readBundle(Parcel parcel) {
        return parcel.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(parcel);
    }
}
