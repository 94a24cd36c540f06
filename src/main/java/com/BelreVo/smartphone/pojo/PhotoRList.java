package com.BelreVo.smartphone.pojo;

public class PhotoRList extends BaseResponse {
}
