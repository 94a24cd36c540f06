/*
 * A camera reply listing photo resolutions as VideoRevolution entries; the list starts empty and
 * the getter returns that same list, not a copy.
 */
package com.BelreVo.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo resolutions a camera offers.
 */
public class PhotoRList extends BaseResponse {

    private List<VideoRevolution> photoResolutionList = new ArrayList<VideoRevolution>();

    public List<VideoRevolution> getPhotoResolutionList() {
        return photoResolutionList;
    }
}
