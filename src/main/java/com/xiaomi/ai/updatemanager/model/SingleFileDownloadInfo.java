/*
 * Adds to the shared download state what one file needs: its name and temporary name, source URL,
 * save path, expected SHA-1 digest and two version numbers. All of these are plain fields with
 * matching getters and setters and no checks.
 */
package com.xiaomi.ai.updatemanager.model;

/**
 * 单文件下载信息
 */
public class SingleFileDownloadInfo extends DownloadResultInfo {
    private String fileName;
    /**
     * Set independently of fileName; unlike ModelData, nothing here derives it from the file name,
     * so both must be set separately.
     */
    private String tempFileName;
    private String downloadUrl;
    private String saveFilePath;
    /**
     * Holds an expected SHA-1 value as a String; this class stores it only and never computes or
     * compares it.
     */
    private String expectedFileSha1;
    private int fileServiceVersion;
    private int fileMenuVersion;

    @Override
    public String toString() {
        // Prints only this class's fields; inherited progress, sizes, result code and retry count
        // are left out.
        return "SingleFileDownloadInfo{" +
                "fileName='" + fileName + '\'' +
                ", tempFileName='" + tempFileName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", saveFilePath='" + saveFilePath + '\'' +
                ", expectedFileSha1='" + expectedFileSha1 + '\'' +
                ", fileServiceVersion=" + fileServiceVersion +
                ", fileMenuVersion=" + fileMenuVersion +
                '}';
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getExpectedFileSha1() {
        return expectedFileSha1;
    }

    public int getFileMenuVersion() {
        return fileMenuVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileServiceVersion() {
        return fileServiceVersion;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setExpectedFileSha1(String expectedFileSha1) {
        this.expectedFileSha1 = expectedFileSha1;
    }

    public void setFileMenuVersion(int fileMenuVersion) {
        this.fileMenuVersion = fileMenuVersion;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileServiceVersion(int fileServiceVersion) {
        this.fileServiceVersion = fileServiceVersion;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setTempFileName(String tempFileName) {
        this.tempFileName = tempFileName;
    }
}
