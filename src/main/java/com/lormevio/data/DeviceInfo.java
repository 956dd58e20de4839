/*
 * Collects device and push-channel identifiers through setters and writes them into an OkHttp form
 * body through addFormBuilder. Each String field is added under its own form key only when
 * TextUtils.isEmpty reports it non-empty, so null and "" values are left out of the request rather
 * than sent blank. The long-package flag is sent every time. Callers must set the fields before
 * calling addFormBuilder, which only reads the current values and adds them to the builder it is
 * given.
 */
package com.lormevio.data;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;

public class DeviceInfo {

    /**
     * 手机型号
     */
    private String model;

    /**
     * 操作系统的版本
     */
    private String os;

    /**
     * 手机的品牌
     */
    private String brand;

    /**
     * 设备的唯一 IMEI 号
     */
    private String imei;

    /**
     * 设备屏幕的分辨率
     */
    private String resolution;

    /**
     * 个推 ID（GeTui ID）
     */
    private String getuiId;

    /**
     * 小米推送 ID
     */
    private String xiaomiId;

    /**
     * 华为推送 ID
     */
    private String huaweiId;

    /**
     *是否是长包
     */

    private boolean isLongPkg;


    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getGetuiId() {
        return getuiId;
    }

    public void setGetuiId(String getuiId) {
        this.getuiId = getuiId;
    }

    public String getXiaomiId() {
        return xiaomiId;
    }

    public void setXiaomiId(String xiaomiId) {
        this.xiaomiId = xiaomiId;
    }

    public String getHuaweiId() {
        return huaweiId;
    }

    public void setHuaweiId(String huaweiId) {
        this.huaweiId = huaweiId;
    }

    public boolean isLongPkg() {
        return isLongPkg;
    }

    public void setLongPkg(boolean longPkg) {
        isLongPkg = longPkg;
    }

    /**
     * Appends parameters to the given builder in a fixed order, so calling it twice on one builder
     * adds each key twice. Example: with only model set and isLongPkg false, the builder gains
     * cdevicemodel plus islongpackage=0.
     */
    public void addFormBuilder(FormEncodingBuilder formBuilder) {
        if(!TextUtils.isEmpty(model)) {
            formBuilder.add("cdevicemodel", model);
        }
        if(!TextUtils.isEmpty(os)) {
            formBuilder.add("cdeviceos", os);
        }
        if(!TextUtils.isEmpty(brand)) {
            formBuilder.add("cdevicebrand", brand);
        }
        if(!TextUtils.isEmpty(imei)) {
            formBuilder.add("cdeviceimei", imei);
        }
        if(!TextUtils.isEmpty(resolution)) {
            formBuilder.add("cdeviceresolution", resolution);
        }
        // Reads through the getter rather than the field; the result is the same, since getGetuiId
        // returns the field unchanged.
        if(!TextUtils.isEmpty(getGetuiId())) {
            formBuilder.add("cgetuiid", getGetuiId());
        }
        if(!TextUtils.isEmpty(xiaomiId)) {
            formBuilder.add("cxmid", xiaomiId);
        }
        if(!TextUtils.isEmpty(huaweiId)) {
            formBuilder.add("chwid", huaweiId);
        }
        // Added with no emptiness check, as the string 1 or 0, so the form has this key even when
        // every other field is empty.
        formBuilder.add("islongpackage", isLongPkg?"1":"0");
    }

}
