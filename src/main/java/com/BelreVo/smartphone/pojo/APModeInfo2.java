package com.BelreVo.smartphone.pojo;

public class APModeInfo2 extends BaseResponse {
}
