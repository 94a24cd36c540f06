package com.BelreVo.smartphone.pojo;

public class AP2 extends BaseResponse {
}
