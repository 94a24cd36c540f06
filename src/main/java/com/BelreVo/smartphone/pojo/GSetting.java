package com.BelreVo.smartphone.pojo;

public class GSetting extends BaseResponse {
}
