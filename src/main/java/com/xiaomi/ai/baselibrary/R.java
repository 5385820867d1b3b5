package com.xiaomi.ai.baselibrary;

public final class R {
    private R() {
    }
}
