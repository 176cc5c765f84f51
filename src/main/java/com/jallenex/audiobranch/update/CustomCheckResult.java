/*
 * Plain holder for update-check values: callers fill it through setters and read it through
 * getters, with no validation or conversion. forceUpdate is kept as text rather than a boolean.
 */
package com.jallenex.audiobranch.update;

public class CustomCheckResult {
    private String downloadUrl;
    private String currentVersion;
    private String updateDescription;
    /**
     * Holds whatever string the caller set; nothing here reads it as true or false.
     */
    private String forceUpdate;
    /**
     * Stays 0 when setApkSize is never called.
     */
    private int apkSize = 0;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }
    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public int getApkSize() {
        return apkSize;
    }
}
