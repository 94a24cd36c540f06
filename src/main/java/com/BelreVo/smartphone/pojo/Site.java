package com.BelreVo.smartphone.pojo;

public class Site extends BaseResponse {
}
