package com.BelreVo.smartphone.pojo;

public class CameraGeneralSetting extends BaseResponse {
}
