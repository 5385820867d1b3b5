/*
 * Keeps a model name to file path mapping in the private preferences file load_path.xml, which the
 * engine managers read at init. Writes use apply, so they are visible to reads at once but saved
 * to disk in the background.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;
import android.content.SharedPreferences;

public class ModelFilePathProvider {
    private Context mContext;
    private SharedPreferences mSp;
    private static final String sFileName = "load_path.xml";

    public ModelFilePathProvider(Context context) {
        mContext = context;
        mSp = mContext.getSharedPreferences(sFileName, Context.MODE_PRIVATE);
    }

    public synchronized void deleteAllModelFilePath() {
        mSp.edit().clear().apply();
    }

    public synchronized void setModelFilePath(String modelName, String path) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(modelName, path);
        editor.apply();
    }

    public synchronized String getModelFilePath(String modelName) {
        return mSp.getString(modelName, "");
    }
}
