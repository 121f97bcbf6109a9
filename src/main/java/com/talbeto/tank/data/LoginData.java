/*
 * Holds the fields of a login response as a serializable bean, written and read through plain
 * accessors. Two getters derive their value instead of returning the stored field. getValidTime
 * turns a count of seconds into a day count. getExperienceLevel re-reads the level from the
 * parameters JSON on every call and overwrites the stored field. isForceUpdate reduces status to a
 * flag.
 */
package com.talbeto.tank.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginData implements Serializable {
    private String token;
    /**
     * Stored as a numeric string of seconds; getValidTime parses it with Integer.parseInt, so a
     * non-numeric value makes that getter throw NumberFormatException.
     */
    private String validTime;
    private String serverIp;
    private String experienceTime;
    private String experienceLevel;
    private long currentTime;
    private float  amount;
    private String specialCode;
    private int orderId;
    private int versionNumber;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getValidTime() {
        int vt = Integer.parseInt(validTime);
        // Integer division truncates to whole days: "200000" gives 200000 / 86400 = 2, returned as
        // "2天".
        int day = vt / (24*3600);
        return day + "天";
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getExperienceTime() {
        return experienceTime;
    }

    public void setExperienceTime(String experienceTime) {
        this.experienceTime = experienceTime;
    }

    public String getExperienceLevel() {
        try {
            // The level comes from the "experienceLevel" key of the parameters JSON, not from
            // setExperienceLevel. On JSONException the field keeps its previous value, which is
            // then returned.
            JSONObject jsonObject = new JSONObject(parameters);
            experienceLevel = jsonObject.optString("experienceLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return experienceLevel;
    }

    public void setExperienceLevel(String experienceLevel) {
        this.experienceLevel = experienceLevel;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getSpecialCode() {
        return specialCode;
    }

    public void setSpecialCode(String specialCode) {
        this.specialCode = specialCode;
    }

    private String parameters;

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    private int registerStatus = 0;

    public int getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(int registerStatus) {
        this.registerStatus = registerStatus;
    }

    private String upUrl;
    private int status = 0; // 1:强制升级

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getUpUrl() {
        return upUrl;
    }

    public void setUpUrl(String upUrl) {
        this.upUrl = upUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only the value 1 counts as forced; any other value, including the default 0, reads as false.
     */
    public boolean isForceUpdate() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

}
