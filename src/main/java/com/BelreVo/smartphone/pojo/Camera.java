package com.BelreVo.smartphone.pojo;

public class Camera extends BaseResponse {
}
