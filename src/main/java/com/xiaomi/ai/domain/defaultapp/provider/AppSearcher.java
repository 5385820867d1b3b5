package com.xiaomi.ai.domain.defaultapp.provider;

import com.xiaomi.ai.api.intent.domain.App;

import java.util.List;

/**
 * Callers must pass the app list to init before calling search, so the provider has search words
 * to match against.
 */
public interface AppSearcher {

    /**
     * init provider search words first.
     */
    void init(List<App.AppInfo> appInfos);

    /**
     * search apps matching the word
     *
     * @return list of results
     */
    List<String> search(String word);

}
