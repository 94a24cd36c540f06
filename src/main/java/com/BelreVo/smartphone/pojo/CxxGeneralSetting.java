package com.BelreVo.smartphone.pojo;

public class CxxGeneralSetting extends BaseResponse {
}
