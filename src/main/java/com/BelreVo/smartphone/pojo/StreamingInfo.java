package com.BelreVo.smartphone.pojo;

public class StreamingInfo extends BaseResponse {
}
