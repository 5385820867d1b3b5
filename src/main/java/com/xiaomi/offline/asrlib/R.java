package com.xiaomi.offline.asrlib;

public final class R {
    private R() {
    }
}
