package com.bridania.master.filefetcher;

/**
 * Names one file that ships in the app's assets and can be refreshed from the remote asset host:
 * the app it belongs to, its name, its language, the assets folder it ships in and the remote
 * folder it is refreshed from.
 */
public class AssetFile {

    private int appId;
    private String fileName;
    private String languageCode;
    private String assetsFolder;
    private String s3FolderName;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getAssetsFolder() {
        return assetsFolder;
    }

    public void setAssetsFolder(String assetsFolder) {
        this.assetsFolder = assetsFolder;
    }

    public String getS3FolderName() {
        return s3FolderName;
    }

    public void setS3FolderName(String s3FolderName) {
        this.s3FolderName = s3FolderName;
    }
}
