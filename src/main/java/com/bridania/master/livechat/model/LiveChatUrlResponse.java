package com.bridania.master.livechat.model;

import com.google.gson.annotations.SerializedName;

/**
 * The live chat's answer to an upload request: the URL to PUT the photo to, and the URL the
 * uploaded photo is then shown at.
 */
public class LiveChatUrlResponse {

    @SerializedName("upload_url")
    private String uploadUrl;

    @SerializedName("file_url")
    private String fileUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
