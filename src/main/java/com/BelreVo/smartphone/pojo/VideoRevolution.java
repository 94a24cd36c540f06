/*
 * A plain holder for one resolution entry, shared by the photo and video resolution lists. The
 * index is an int, while the name and icon URL stay Strings as set.
 */
package com.BelreVo.smartphone.pojo;

/**
 * One video resolution: its index, name and icon URL.
 */
public class VideoRevolution {

    /**
     * Defaults to 0 when never set, so a 0 alone doesn't show that the entry was filled.
     */
    private int videoRIndex;
    private String videoRName;
    private String videoRIconUrl;

    public int getVideoRIndex() {
        return videoRIndex;
    }

    public void setVideoRIndex(int videoRIndex) {
        this.videoRIndex = videoRIndex;
    }

    public String getVideoRName() {
        return videoRName;
    }

    public void setVideoRName(String videoRName) {
        this.videoRName = videoRName;
    }

    public String getVideoRIconUrl() {
        return videoRIconUrl;
    }

    public void setVideoRIconUrl(String videoRIconUrl) {
        this.videoRIconUrl = videoRIconUrl;
    }
}
