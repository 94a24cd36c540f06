package com.BelreVo.smartphone.pojo;

public class VideoInfo extends BaseResponse {
}
