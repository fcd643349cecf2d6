// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span changes what the
// stand-in client does; the other settings are taken and have no effect.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** At 1000 ms or more the client repeats its fix that often while started; below that it locates once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
