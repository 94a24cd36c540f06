package com.BelreVo.smartphone.pojo;

public class CameraStatus extends BaseResponse {
}
