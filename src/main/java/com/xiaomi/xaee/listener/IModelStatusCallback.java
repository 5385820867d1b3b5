package com.xiaomi.xaee.listener;

/**
 * Told when a new model version has been downloaded and unpacked.
 */
public interface IModelStatusCallback {
    void onModelUpdate(String newVersion);
}
