/*
 * Collects grammar URLs, per-domain grammar slots, regex processor configs and user words, then
 * pushes them into the native ASR interface and switches them on. setDomainGrammars,
 * setDomainGrammarSlots, setRegexProcessor and setUserWords only fill thread-safe maps or a field.
 * compileGrammars submits one background task for each non-empty cache, and each task feeds every
 * entry to the native side; a zero return code sets the matching volatile flag. enableGrammars
 * then enables only the parts whose flag is already set, so it has an effect only after a compile
 * task has had a success.
 */
package com.xiaomi.ai.modelengine;

import android.text.TextUtils;

import com.xiaomi.ai.rlogger.RLogger;
import com.xiaomi.offline.asrlib.AsrJniInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsrGrammar {
    /**
     * Value passed to EnableDomainGrammars for every contact slot chunk, while the hot grammars
     * get BONUS_DEFAULT.
     */
    private static final float BONUS_CONTACT = -0.02f;
    private static final float BONUS_DEFAULT = 0.0f;
    /**
     * Upper limit on the number of lines in one contact slot chunk built by setDomainGrammarSlots.
     */
    private static final int CONTACT_MAX_COUNT = 500;
    private static final String TAG = AsrGrammar.class.getSimpleName();

    private AsrJniInterface mAsrJniInterface;
    private Map<String, String> mGrammarCache;
    /**
     * Maps a domain type to a map of slot key to grammar text; enableGrammars reads key 0 as the
     * contact domain.
     */
    private Map<Integer, Map<String, String>> mGrammarSlotsCache;
    /**
     * These flags are written by compile tasks on pool threads and read by enableGrammars, hence
     * volatile; nothing in this class sets them back to false.
     */
    private volatile boolean mNeedEnableGrammars = false;
    private volatile boolean mNeedEnableGrammarSlots = false;
    private volatile boolean mNeedEnableRegexProcessor = false;
    private Map<String, String> mRegexCache;
    private ExecutorService mExecutorService;
    private String mUserWords;

    public AsrGrammar(AsrJniInterface asrJniInterface){
        mAsrJniInterface = asrJniInterface;
        mGrammarCache = new ConcurrentHashMap<>();
        mGrammarSlotsCache = new ConcurrentHashMap<>();
        mRegexCache = new ConcurrentHashMap<>();
        // A cached pool lets the compile tasks run at the same time, each on its own thread.
        mExecutorService = Executors.newCachedThreadPool();
    }

    /**
     * Clears each inner slot map before the outer one; the regex cache, user words and enable
     * flags are left as they are.
     */
    public void clear() {
        mGrammarCache.clear();
        for (Map<String, String> grammarSlots : mGrammarSlotsCache.values()) {
            grammarSlots.clear();
        }
        mGrammarSlotsCache.clear();
    }

    public void compileGrammars() {
        if (mGrammarCache.size() > 0) {
            try {
                // The try covers only the submission; the task itself reports failures through
                // native return codes.
                mExecutorService.submit(()->{
                    long start = System.currentTimeMillis();
                    for(Map.Entry<String, String> entry : mGrammarCache.entrySet()) {
                        int code = mAsrJniInterface.SetDomainGrammars(entry.getKey(), entry.getValue());
                        RLogger.i(TAG, "set grammar: " + entry.getKey());
                        // A non-zero code is logged and the loop goes on, so later entries are
                        // still sent, and one success is enough to set the flag.
                        if (code != 0) {
                            RLogger.e(TAG, "error set grammar: " + code);
                        } else {
                            if (!mNeedEnableGrammars) {
                                mNeedEnableGrammars = true;
                            }
                        }
                    }
                    RLogger.i(TAG, "SetDomainGrammars cost: " + (System.currentTimeMillis() - start));
                });
            } catch (Exception error) {
                RLogger.e(TAG, "error in SetDomainGrammars: " + error);
            }
        }
        if (mGrammarSlotsCache.size() > 0) {
            try {
                mExecutorService.submit(()->{
                    long start = System.currentTimeMillis();
                    // Slots are sent per domain type, one native call for each chunk key of that
                    // type.
                    for (java.util.Map.Entry<Integer, Map<String, String>> entry : mGrammarSlotsCache.entrySet()) {
                        int domainType = entry.getKey();
                        Map<String, String> grammarSlots = entry.getValue();
                        for(Map.Entry<String, String> grammarSlot : grammarSlots.entrySet()) {
                            int code = mAsrJniInterface.SetDomainGrammarSlots(domainType, grammarSlot.getKey(), grammarSlot.getValue());
                            RLogger.i(TAG, "compile grammar slots: " + grammarSlot.getKey());
                            if (code != 0) {
                                RLogger.e(TAG, "error set grammar slots: " + code);
                            } else {
                                if (!mNeedEnableGrammarSlots) {
                                    mNeedEnableGrammarSlots = true;
                                }
                            }
                        }
                    }
                    RLogger.i(TAG, "SetDomainGrammarSlots cost: " + (System.currentTimeMillis() - start));
                });
            } catch (Exception error) {
                RLogger.e(TAG, "error in SetDomainGrammarSlots: " + error);
            }
        }
        if (mRegexCache.size() > 0) {
            try {
                mExecutorService.submit(()->{
                    long start = System.currentTimeMillis();
                    for (Map.Entry<String, String> entry : mRegexCache.entrySet()) {
                        RLogger.i(TAG, "compile SetRegexProcessor");
                        int code = mAsrJniInterface.SetRegexProcessor(entry.getKey(), entry.getValue());
                        if (code != 0) {
                            RLogger.e(TAG, "error set grammar: " + code);
                        } else {
                            if (!mNeedEnableRegexProcessor) {
                                mNeedEnableRegexProcessor = true;
                            }
                        }
                    }
                    RLogger.i(TAG, "SetRegexProcessor cost: " + (System.currentTimeMillis() - start));
                });
            } catch (Exception e) {
                RLogger.e(TAG, "error in setGrammarsLocked: " + e);
            }
        }
    }

    public void enableGrammars() {
        RLogger.i(TAG, "begin enableGrammars");
        long start = System.currentTimeMillis();
        // Domain type 0 holds the contact chunks written by setDomainGrammarSlots, and each chunk
        // key is enabled by name.
        Map<String, String> contactSlots = mGrammarSlotsCache.get(0);
        if (mNeedEnableGrammarSlots && contactSlots != null) {
            RLogger.i(TAG, "EnableDomainGrammars contact");
            for (String grammarSlot : contactSlots.keySet()) {
                mAsrJniInterface.EnableDomainGrammars(grammarSlot, BONUS_CONTACT);
            }
        }
        if (mNeedEnableGrammars) {
            RLogger.i(TAG, "EnableDomainGrammars hot");
            // The hot grammars are enabled under one fixed name, not under the domain keys stored
            // in mGrammarCache.
            mAsrJniInterface.EnableDomainGrammars("default_hot_grammars", BONUS_DEFAULT);
        }
        // User words need no compile step and are enabled whenever they are non-empty.
        if (!TextUtils.isEmpty(mUserWords)) {
            RLogger.i(TAG, "enable userwords: " + mUserWords);
            mAsrJniInterface.EnableUserWords(mUserWords);
        }
        if (mNeedEnableRegexProcessor) {
            RLogger.i(TAG, "EnableRegexProcessor");
            mAsrJniInterface.EnableRegexProcessor();
        }
        RLogger.i(TAG, "enable grammar cost: " + (System.currentTimeMillis() - start));
    }

    public void setUserWords(String userwords) {
        mUserWords = userwords;
    }

    public void setDomainGrammarSlots(int domainType, String name, String grammars) {
        // Empty or null text is ignored, and chunks already stored for that name stay.
        if (TextUtils.isEmpty(grammars)) {
            return;
        }
        // Only the two contact slot names are stored; every other name is dropped.
        if ("contact_high_freq".equals(name) || "contact_all".equals(name)) {
            int i = 0;
            // split the contact list into chunks of at most CONTACT_MAX_COUNT lines
            while(null != grammars) {
                String key = name + i;
                int index = -1;
                int count = 0;
                // Each pass moves index to the next newline, and the loop ends at the 500th
                // newline or when none is left (index -1). Example: 1200 lines give chunks name0
                // and name1 of 500 lines each, and name2 with the last 200.
                do {
                    index = grammars.indexOf("\n", index + 1);
                    count ++;
                } while (index >= 0 && count < CONTACT_MAX_COUNT);
                // With no newline left, the whole remainder becomes the last chunk; otherwise the
                // chunk ends before the newline, which is dropped.
                String value = index == -1 ? grammars : grammars.substring(0, index);
                // The inner map for the domain is created on first use; a key from an earlier call
                // is overwritten, but higher-numbered chunks from a longer earlier list remain.
                if (mGrammarSlotsCache.get(domainType) != null) {
                    mGrammarSlotsCache.get(domainType).put(key, value);
                } else {
                    Map map = new ConcurrentHashMap<String, String>(6);
                    map.put(key, value);
                    mGrammarSlotsCache.put(domainType, map);
                }
                i++;
                if (index == -1) {
                    break;
                }
                grammars = grammars.substring(index + 1);
            }
        }
    }

    public void setDomainGrammars(String domain, String url) {
        // Empty URLs are skipped, and a later call for the same domain replaces the earlier URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mGrammarCache.put(domain, url);
    }

    public void setRegexProcessor(String method, String config) {
        // There is no empty check here, so every config is stored and sent on the next compile; a
        // null method or config throws from ConcurrentHashMap.
        mRegexCache.put(method, config);
    }
}
