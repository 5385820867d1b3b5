package com.xiaomi.ai.rlogger;

public final class R {
    private R() {
    }
}
