package com.BelreVo.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video resolutions a camera offers.
 */
public class VideoRList extends BaseResponse {

    private List<VideoRevolution> videoRevolutionList = new ArrayList<VideoRevolution>();

    public List<VideoRevolution> getVideoRevolutionList() {
        return videoRevolutionList;
    }
}
