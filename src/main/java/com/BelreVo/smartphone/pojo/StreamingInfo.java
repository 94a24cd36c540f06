/*
 * A response object that carries a video link and an audio link as plain strings beside what
 * BaseResponse holds; its setters store any value unchecked, null included.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The stream addresses the camera gives when streaming starts.
 */
public class StreamingInfo extends BaseResponse {

    private String videoLink;
    private String audioLink;

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }
}
