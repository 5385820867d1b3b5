/*
 * Describes one downloadable file entry: where it comes from, its checksum, versions, filter
 * outcome, function and estimated size. The file name and its temporary name are kept in step:
 * both the constructor and setFileName derive the temporary name by appending .temp, while
 * setTempName can override it until the file name is set again.
 */
package com.xiaomi.ai.updatemanager.model;

public class ModelData {
    private String versionName;
    private String url;
    private String fileMD5;
    private String fileName;
    private String tempName;
    private int fileVersion;
    private String filterReason;
    private String versionDescribe;
    private int filterCode;
    private int menuVersion;
    private int menuModelVersion;
    private String function;
    private long estimatedFileSize;

    /**
     * The only constructor, so no no-argument constructor exists and every instance starts with a
     * file name; given model.bin, tempName becomes model.bin.temp.
     */
    public ModelData(String fileName) {
        this.fileName = fileName;
        // A null fileName still yields the string null.temp through string concatenation rather
        // than throwing.
        this.tempName = fileName + ".temp";
    }

    /**
     * Includes tempName alongside fileName, so a log line shows whether the two are still in step.
     */
    @Override
    public String toString() {
        return "ModelData{" +
                "versionName='" + versionName + '\'' +
                ", url='" + url + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                ", fileName='" + fileName + '\'' +
                ", tempName='" + tempName + '\'' +
                ", fileVersion=" + fileVersion +
                ", filterReason='" + filterReason + '\'' +
                ", versionDescribe='" + versionDescribe + '\'' +
                ", filterCode=" + filterCode +
                ", menuVersion=" + menuVersion +
                ", menuModelVersion=" + menuModelVersion +
                ", function='" + function + '\'' +
                ", estimatedFileSize=" + estimatedFileSize +
                '}';
    }

    public long getEstimatedFileSize() {
        return estimatedFileSize;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getFilterCode() {
        return filterCode;
    }

    public String getFilterReason() {
        return filterReason;
    }

    public String getFunction() {
        return function;
    }

    public int getMenuModelVersion() {
        return menuModelVersion;
    }

    public int getMenuVersion() {
        return menuVersion;
    }

    public String getTempName() {
        return tempName;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionDescribe() {
        return versionDescribe;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setEstimatedFileSize(long estimatedFileSize) {
        this.estimatedFileSize = estimatedFileSize;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setFilterCode(int filterCode) {
        this.filterCode = filterCode;
    }

    public void setFilterReason(String filterReason) {
        this.filterReason = filterReason;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setMenuModelVersion(int menuModelVersion) {
        this.menuModelVersion = menuModelVersion;
    }

    public void setMenuVersion(int menuVersion) {
        this.menuVersion = menuVersion;
    }

    /**
     * Sets the temporary name directly without touching fileName; a later setFileName call
     * replaces this value with fileName plus .temp.
     */
    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionDescribe(String versionDescribe) {
        this.versionDescribe = versionDescribe;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Re-derives tempName on every call, so after setTempName("a.part") a call
     * setFileName("b.bin") leaves tempName as b.bin.temp.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.tempName = fileName + ".temp";
    }

}
