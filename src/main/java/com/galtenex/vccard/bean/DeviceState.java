/*
 * Holds a count, a device identifier and three text values for one device. The class is final and
 * every accessor is private, so these fields can be read or changed only from inside the class
 * itself; with no constructor setting them, count starts at 0 and the strings at null.
 */
package com.galtenex.vccard.bean;

public final class DeviceState {

    private int count;
    private String deviceId;
    private String firstText;
    private String thirdText;
    private String secondText;

    private void setFirstText(final String firstText) {
        this.firstText = firstText;
    }

    private void setSecondText(final String secondText) {
        this.secondText = secondText;
    }

    private int getCount() {
        return count;
    }

    private String getDeviceId() {
        return deviceId;
    }

    private void setThirdText(final String thirdText) {
        this.thirdText = thirdText;
    }

    private void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    private String getFirstText() {
        return firstText;
    }

    private String getSecondText() {
        return secondText;
    }

    private String getThirdText() {
        return thirdText;
    }

    private void setCount(final int count) {
        this.count = count;
    }
}
