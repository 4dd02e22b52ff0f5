/*
 * Holds the header fields and extra data of one server request. getJSONObject turns them into the
 * JSON body, and profix is the path LaunchServiceTask appends to the server address.
 */
package com.sollelia.app.bizlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestObject {
    private int prCode, mti;
    /**
     * profix defaults to "/1/request"; setProfix can give a request another path.
     */
    private String profix = "/1/request", cldt, appInfo, address, devCode;
    private long traceNo, appId;
    private JSONObject extraData;

    public String getAddress() {
        return address;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getCldt() {
        return cldt;
    }

    public String getDevCode() {
        return devCode;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    /**
     * Maps the fields to wire keys: address becomes addr, devCode becomes dev_id, and extraData
     * becomes ex_data. Under org.json rules, a null String or JSONObject value removes its key, so
     * it is left out of the body rather than sent as null.
     */
    public JSONObject getJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("app_id", getAppId());
            jo.put("app_info", getAppInfo());
            jo.put("trace_no", getTraceNo());
            jo.put("addr", getAddress());
            jo.put("dev_id", getDevCode());
            jo.put("mti", getMti());
            jo.put("cldt", getCldt());
            jo.put("pr_code", getPrCode());
            jo.put("ex_data", getExtraData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public int getMti() {
        return mti;
    }

    public int getPrCode() {
        return prCode;
    }

    public String getProfix() {
        return profix;
    }

    public long getTraceNo() {
        return traceNo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setCldt(String cldt) {
        this.cldt = cldt;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public void setMti(int mti) {
        this.mti = mti;
    }

    public void setPrCode(int prCode) {
        this.prCode = prCode;
    }

    public void setProfix(String profix) {
        this.profix = profix;
    }

    public void setTraceNo(long traceNo) {
        this.traceNo = traceNo;
    }
}
