/*
 * Reads model version strings from the default shared preferences. getModelVersion chooses the New
 * or the Old key set by whether the menu version has two ';'-separated parts. It then returns the
 * second part of the entry for the requested type.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class ModelVersionProvider {
    private Context mContext;
    private SharedPreferences mSp;

    public ModelVersionProvider(Context context) {
        mContext = context;
        mSp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Maps ASR, NLP, TTS or REJECTION to its preference key in the chosen set; any other type, or
     * a key that is not stored, gives an empty string.
     */
    private String getModelVersionNewOrOld(String type, boolean isNew) {
        if (isNew) {
            switch(type) {
                case "ASR":
                    return mSp.getString("xiaoai_offline_asr_filesVersionNew", "");
                case "NLP":
                    return mSp.getString("xiaoai_offline_nlp_filesVersionNew", "");
                case "TTS":
                    return mSp.getString("xiaoai_offline_tts_filesVersionNew", "");
                case "REJECTION":
                    return mSp.getString("xiaoai_offline_reject_filesVersionNew", "");
                default:
                    break;
            }
        } else {
            switch(type) {
                case "ASR":
                    return mSp.getString("xiaoai_offline_asr_filesVersionOld", "");
                case "NLP":
                    return mSp.getString("xiaoai_offline_nlp_filesVersionOld", "");
                case "TTS":
                    return mSp.getString("xiaoai_offline_tts_filesVersionOld", "");
                case "REJECTION":
                    return mSp.getString("xiaoai_offline_reject_filesVersionOld", "");
                default:
                    break;
            }
        }
        return "";
    }

    public String getModelVersion(String type) {
        String menuVersion = mSp.getString("xiaoai_offline_menuVersionNew", "");
        // Without a menu version no type has a version, even when its own keys are set.
        if (TextUtils.isEmpty(menuVersion)) {
            return "";
        }
        String versions;
        String[] array;
        String sub;
        // A menu value such as "a;b" selects the New keys, and one with one or three parts selects
        // the Old keys. In both branches an entry "a;b" yields "b", while "a" or "a;b;c" yields an
        // empty string.
        if (menuVersion.trim().split(";").length == 2) {
            versions = getModelVersionNewOrOld(type, true);
            if (!TextUtils.isEmpty(versions)) {
                array = versions.trim().split(";");
                if (array.length == 2) {
                    sub = array[1];
                    return sub;
                }
            }
        } else {
            versions = getModelVersionNewOrOld(type, false);
            if (!TextUtils.isEmpty(versions)) {
                array = versions.trim().split(";");
                if (array.length == 2) {
                    sub = array[1];
                    return sub;
                }
            }
        }
        return "";
    }
}
