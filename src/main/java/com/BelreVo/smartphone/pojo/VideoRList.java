/*
 * A camera reply listing video resolutions as VideoRevolution entries; the list starts empty and
 * its getter returns that same list.
 */
package com.BelreVo.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video resolutions a camera offers.
 */
public class VideoRList extends BaseResponse {

    private List<VideoRevolution> videoResolutionList = new ArrayList<VideoRevolution>();

    public List<VideoRevolution> getVideoResolutionList() {
        return videoResolutionList;
    }
}
