package com.BelreVo.smartphone.pojo;

public class CameraTimeSetting extends BaseResponse {
}
