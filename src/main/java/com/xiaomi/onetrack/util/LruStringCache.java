/*
 * Caps cache entries at 1048576 total characters of their string values; an entry whose value is
 * null or empty counts as zero size.
 */
package com.xiaomi.onetrack.util;

import android.text.TextUtils;
import android.util.LruCache;

final class LruStringCache extends LruCache {
    @Override
    protected final int sizeOf(Object key, Object value) {
        String str = (String) key;
        CacheManager.CacheEntry bean = (CacheManager.CacheEntry) value;
        if (bean == null || TextUtils.isEmpty(bean.value)) {
            return 0;
        }
        return bean.value.length();
    }

    LruStringCache() {
        super(1048576);
    }
}
