/*
 * Serves IXiaoaiEdgeEngineInterface Binder calls by delegating each model operation to the
 * ModelDownloadManager singleton, through one lazily created instance. Construction registers
 * ModelFileObserver as the model status callback and creates the FunctionControlDownloadManager
 * instance. The application's onCreate reaches getInstance on every start, so this setup happens
 * there unless an earlier call made it. dump writes only a fixed header, after the DUMP permission
 * check and, on non-debuggable builds, a uid check.
 */
package com.xiaomi.xaee;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.xiaomi.ai.baselibrary.utils.system.Build;
import com.xiaomi.ai.baselibrary.utils.system.UserHandle;
import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Binder Stub Class
 */
public final class XiaoaiEdgeEngineNative extends IXiaoaiEdgeEngineInterface.Stub {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static XiaoaiEdgeEngineNative sInstance;

    private Context mContext;
    private final ModelDownloadManager mDownloadManager;

    public XiaoaiEdgeEngineNative(Context mContext) {
        this.mContext = mContext;
        mDownloadManager = ModelDownloadManager.getInstance(this.mContext);
        mDownloadManager.registerModelStatusCallback(ModelFileObserver.getInstance(mContext));
        FunctionControlDownloadManager.getInstance(mContext);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static XiaoaiEdgeEngineNative getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XiaoaiEdgeEngineNative(context);
        }
        return sInstance;
    }

    @Override
    public final void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // A caller without DUMP gets a denial line with its pid and uid instead of output.
        if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP")
                != PackageManager.PERMISSION_GRANTED) {
            writer.println("Permission Denial: can't dump AiVisionService from pid="
                    + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid()
                    + " without permission " + "android.permission.DUMP");
            return;
        }

        // When MU_ENABLED, the calling uid is reduced modulo 100000, and any result above 10000
        // throws. For example, 1010123 becomes 10123 and is rejected, while 1000 passes.
        if (!Build.IS_DEBUGGABLE) {
            int callingUid = Binder.getCallingUid();
            if (UserHandle.MU_ENABLED) {
                callingUid %= 100000;
            }
            if (callingUid > 10000) {
                throw new SecurityException("permision denied");
            }
        }
        writer.println("---------DUMP Xiaoai Edge Engine some others config------------");
    }

    /**
     * Passes the fixed reason string initiativeDownload to the manager's update check.
     */
    public final void checkIfModelNeedUpdated() {
        mDownloadManager.checkModelWhetherNeedUpdate("initiativeDownload");
    }

    public final void checkModelNeedDownloadSize() {
        mDownloadManager.checkModelNeedDownloadSize();
    }

    public final boolean continueDownloadOfflineModel() {
        return mDownloadManager.continueDownloadOfflineModel();
    }

    /**
     * Passes false to the shared delete routine and discards its result, while deleteModel passes
     * true and returns it; onCreate uses this variant for incomplete or old models.
     */
    public final void deleteMismatchingModel() {
        mDownloadManager.initiativeDeleteAllModelData(false);
    }

    public final boolean deleteModel() {
        return mDownloadManager.initiativeDeleteAllModelData(true);
    }

    public final boolean isModelIsExist() {
        return mDownloadManager.modelWhetherExist();
    }

    public final boolean removeEdgeEngineCallBack() {
        return mDownloadManager.removeEdgeEngineCallBack();
    }

    public final void setEdgeEngineCallBack(IXiaoaiEdgeEngineCallback callback) {
        mDownloadManager.setEdgeEngineCallBack(callback);
    }

    public final void startDownloadOfflineModel() {
        mDownloadManager.startDownloadOfflineModel();
    }

    public final boolean stopDownloadOfflineModel() {
        return mDownloadManager.stopDownloadOfflineModel();
    }

    public final boolean suspendDownloadOfflineModel() {
        return mDownloadManager.suspendDownloadOfflineModel();
    }
}
