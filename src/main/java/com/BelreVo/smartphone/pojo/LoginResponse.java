package com.BelreVo.smartphone.pojo;

public class LoginResponse extends BaseResponse {
}
