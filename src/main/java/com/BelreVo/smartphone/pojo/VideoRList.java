package com.BelreVo.smartphone.pojo;

public class VideoRList extends BaseResponse {
}
