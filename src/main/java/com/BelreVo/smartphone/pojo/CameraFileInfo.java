/*
 * Carries the camera's video and photo counts and a FileChanged value as one reply.
 */
package com.BelreVo.smartphone.pojo;

import com.BelreVo.smartphone.Constants.FileChanged;

/**
 * The camera's file totals and whether its files changed.
 */
public class CameraFileInfo extends BaseResponse {

    /**
     * The counts are primitive ints and read 0 until set, while fileChanged reads null until set.
     */
    private int totalVideo;
    private int totalPhoto;
    private FileChanged fileChanged;

    public int getTotalVideo() {
        return totalVideo;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }

    public int getTotalPhoto() {
        return totalPhoto;
    }

    public void setTotalPhoto(int totalPhoto) {
        this.totalPhoto = totalPhoto;
    }

    public FileChanged getFileChanged() {
        return fileChanged;
    }

    public void setFileChanged(FileChanged fileChanged) {
        this.fileChanged = fileChanged;
    }
}
