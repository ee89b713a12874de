package com.example.admin.myapplication.zxinglibrary.decode;

import com.google.zxing.Result;

/**
 * <p> 描述: 解析图片回调接口
 */
public interface DecodeImgCallback {
    /**
     * 解析图片成功回调
     *
     * @param rawResult
     */
    void onImageDecodeSuccess(Result rawResult);

    /**
     * 解析图片失败回调
     */
    void onImageDecodeFailed();
}
