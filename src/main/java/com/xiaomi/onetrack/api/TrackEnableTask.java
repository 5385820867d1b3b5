/*
 * Turns tracking on: sets the enabled flag in the tracker's storage and persists the same value
 * under a key derived from the tracker config; the constructor always sets enabled to true.
 */
package com.xiaomi.onetrack.api;

import com.xiaomi.onetrack.util.CommonUtil;
import com.xiaomi.onetrack.util.EnableFlagStore;

final class TrackEnableTask implements Runnable {
    final boolean enabled;
    final OneTrackImp tracker;

    @Override
    public final void run() {
        this.tracker.storage.setEnabled(this.enabled);
        EnableFlagStore.put(CommonUtil.getConfigKey(this.tracker.config), this.enabled);
    }

    TrackEnableTask(OneTrackImp tracker) {
        this.tracker = tracker;
        this.enabled = true;
    }
}
