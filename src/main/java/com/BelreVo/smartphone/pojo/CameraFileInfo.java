package com.BelreVo.smartphone.pojo;

public class CameraFileInfo extends BaseResponse {
}
