package com.BelreVo.smartphone.pojo;

public class CarCamcorderGeneralSetting extends BaseResponse {
}
