/*
 * A video list reply. videoList starts empty and its getter returns that list itself. totalVideo
 * is a separate count that nothing here keeps equal to the list's size.
 */
package com.BelreVo.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's video list reply.
 */
public class VideoInfo extends BaseResponse {

    private List<Video> videoList = new ArrayList<Video>();
    private int totalVideo;

    public List<Video> getVideoList() {
        return videoList;
    }

    public int getTotalVideo() {
        return totalVideo;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }
}
