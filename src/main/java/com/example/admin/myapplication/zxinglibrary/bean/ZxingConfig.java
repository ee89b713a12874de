package com.example.admin.myapplication.zxinglibrary.bean;

import java.io.Serializable;

/**
 * <p> 描述: 扫码配置, handed to CaptureFragment as the Serializable argument "zxingConfig".
 * Colors are color resource ids.
 */
public class ZxingConfig implements Serializable {

    private boolean showFlashLight;
    private boolean showAlbum;
    private boolean playBeep;
    private boolean shake;
    /**
     * Adds the one-dimensional barcode formats to the QR and Data Matrix ones (see DecodeThread).
     */
    private boolean decodeBarCode;
    private int reactColor;
    private int frameLineColor;
    private int scanLineColor;
    private boolean fullScreenScan;

    public void setShowFlashLight(boolean showFlashLight) {
        this.showFlashLight = showFlashLight;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    public void setFrameLineColor(int frameLineColor) {
        this.frameLineColor = frameLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
