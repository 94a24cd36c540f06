package com.BelreVo.smartphone.pojo;

public class GoCloudInfo extends BaseResponse {
}
