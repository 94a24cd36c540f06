package com.BelreVo.smartphone.pojo;

public class Video extends BaseResponse {
}
