package com.BelreVo.smartphone.pojo;

public class VideoRevolution extends BaseResponse {
}
