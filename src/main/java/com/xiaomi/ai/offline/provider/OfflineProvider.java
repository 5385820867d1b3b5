/*
 * Exposes log and model maintenance to other apps through ContentProvider.call, while the CRUD
 * methods do nothing. A call with method_get_log_url zips the files dir's speech_log folder into
 * speech_log.zip. It then grants VOICEASSIST_PACKAGE read access to the zip through the app's
 * FileProvider and returns the content URI. delete_zip removes that zip and release_model forwards
 * to Debug.releaseModel. The zip therefore persists between calls until delete_zip is requested.
 */
package com.xiaomi.ai.offline.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.Debug;
import com.xiaomi.ai.offline.utils.ZipUtil;

import java.io.File;

public class OfflineProvider extends ContentProvider {


    private static final String TAG = "OfflineProvider";
    private static final String SPEECH_LOG = "speech_log";
    private static final String SPEECH_LOG_ZIP = "speech_log.zip";
    private static final String VOICEASSIST_PACKAGE = "com.miui.voiceassist";
    private static final String LOG_URL = "method_get_log_url";
    private static final String DELETE_ZIP = "delete_zip";
    private static final String RELEASE_MODEL = "release_model";


    /**
     * Removes the zip produced by getLogUrl; if the file is absent, nothing happens.
     */
    private void deleteLogZip() {
        String bugReportZip = getContext().getFilesDir() + File.separator + SPEECH_LOG_ZIP;
        File zipFile = new File(bugReportZip);
        if (zipFile.exists()) {
            try {
                zipFile.delete();
            } catch (Exception e) {
                SLogger.e(TAG, e.toString());
            }
        }

    }

    /**
     * Writes the result into the caller's bundle under "fileUri", leaving it empty when no zip
     * exists after zipping.
     */
    private void getLogUrl(Bundle reply) {
        String speechLogDir = getContext().getFilesDir() + File.separator + SPEECH_LOG;
        String bugReportZip = getContext().getFilesDir() + File.separator + SPEECH_LOG_ZIP;
        // The zip is rebuilt from the log folder on every request, so the URI points at current
        // logs.
        ZipUtil.zipDir(speechLogDir, bugReportZip);
        String fileUri = "";
        File zipFile = new File(bugReportZip);
        if (zipFile.exists()) {
            SLogger.d(TAG, "call start");
            // The authority is the package name plus ".fileprovider" and must match the
            // FileProvider declared for this app, or getUriForFile fails.
            String fileProvider = getContext().getPackageName() + ".fileprovider";
            Uri fileUriNative = FileProvider.getUriForFile(getContext(), fileProvider, zipFile);
            fileUri = fileUriNative.toString();
            // Only the named package is given read access, and only for this one URI.
            getContext().grantUriPermission(VOICEASSIST_PACKAGE, fileUriNative,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        reply.putString("fileUri", fileUri);
    }

    private void releaseEngineModel() {
        SLogger.d(TAG, "releaseEngineModel");
        Debug.releaseModel();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always returns an empty cursor with a single "log" column, whatever the URI or
        // selection.
        SLogger.d(TAG, "query");
        return new MatrixCursor(new String[]{"log"});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SLogger.d(TAG, "provider call " + method);
        Bundle bundle = new Bundle();
        // Unknown method names fall through and still return an empty bundle, so callers cannot
        // tell them apart from a delete or release.
        switch (method) {
            case LOG_URL:
                getLogUrl(bundle);
                break;
            case DELETE_ZIP:
                deleteLogZip();
                break;
            case RELEASE_MODEL:
                releaseEngineModel();
                break;
            default:
                break;
        }
        return bundle;
    }


}
