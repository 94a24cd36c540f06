package com.BelreVo.smartphone.pojo;

public class CameraAP extends BaseResponse {
}
