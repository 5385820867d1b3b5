/*
 * Pairs one page of records fetched from the database with a flag telling the uploader whether it
 * is the final page.
 */
package com.xiaomi.onetrack.a.upload;

import com.xiaomi.onetrack.a.model.AdMonitorRecord;

import java.util.ArrayList;

public final class UploadBatch {
    public boolean last;
    public ArrayList<AdMonitorRecord> records;

    public UploadBatch(ArrayList<AdMonitorRecord> records, boolean last) {
        this.records = records;
        this.last = last;
    }
}
