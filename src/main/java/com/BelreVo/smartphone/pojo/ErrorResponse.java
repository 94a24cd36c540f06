package com.BelreVo.smartphone.pojo;

public class ErrorResponse extends BaseResponse {
}
