/*
 * Gathers app and device identity values into one object: package name, app version, download
 * channel, screen size, machine code, device type and OS version. The constructor fills these
 * values and logs them, and the accessors can read or replace each one afterwards.
 */
package com.talretec.uplus.model;

import com.talretec.uplus.util.LogUtil;

public class HttpHeaderBean {
    //rid 消息序号
    private String rid = "";
    //机器码
    private String machineCode;
    //屏幕大小
    private String screenSize;
    //包名
    private String packageName ;
    //app版本号
    private String appVersion;
    //下载渠道
    private String downloadChannel;
    //经纬度
    private String lngLat;
    //设备类型
    private String deviceType;
    //操作系统版本
    private String osVersion;

    /**
     * The arguments are all Strings, so a caller that swaps two positions still compiles and
     * stores the values in the wrong fields. Note that _imei is the fifth argument and goes into
     * machineCode.
     */
    public HttpHeaderBean(String _packageName, String _appVersion,String _downloadChannel,String _screenSize, String _imei, String _deviceType, String _osVersion)
    {
        this.machineCode=_imei;
        this.screenSize=_screenSize;
        this.packageName=_packageName;
        this.appVersion=_appVersion;
        this.downloadChannel=_downloadChannel;
        // lngLat is always set to this fixed underscore-joined pair, whatever the arguments are.
        // Only setLngLat can change it.
        this.lngLat="120.000_30.000";
        this.deviceType=_deviceType;
        this.osVersion=_osVersion;
        // Passes every constructor argument, joined with "-", to LogUtil.i under the tag
        // HttpHeaderBean, in the order named by the label.
        LogUtil.i("HttpHeaderBean", "machineCode-screenSize-packageName-appVersion-downloadChannel-deviceType-osVersion:" +
                                        _imei + "-" + _screenSize + "-" + _packageName + "-" + _appVersion +
                                        "-" + _downloadChannel + "-" + _deviceType + "-" + _osVersion);
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getLngLat() {
        return lngLat;
    }

    public void setLngLat(String lngLat) {
        this.lngLat = lngLat;
    }

    public String getDownloadChannel() {
        return downloadChannel;
    }

    public void setDownloadChannel(String downloadChannel) {
        this.downloadChannel = downloadChannel;
    }

}
