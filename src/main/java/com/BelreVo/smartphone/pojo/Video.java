/*
 * A plain holder for one camera video entry. Every field, including length, size and time, stays
 * the String it was set to, so no units or formats are checked or converted here.
 */
package com.BelreVo.smartphone.pojo;

/**
 * A video file on the camera.
 */
public class Video {

    private String name;
    /**
     * length and size are text, so sorting or summing them needs parsing first.
     */
    private String length;
    private String size;
    private String resolution;
    private String thumbnail;
    /**
     * uri and thumbnail are kept as given; nothing here resolves or fetches them.
     */
    private String uri;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
