/*
 * Turns a server reply in JSON into a holder of trace number, response and process codes,
 * description, sldt, op_point text, extra data and mti. Its fields are only set inside fromJSON,
 * and callers read them through the getters. Parsing op_point also writes the part before its
 * first ';' into the shared Statics.myScore, so building one of these has a global side effect.
 */
package com.sollelia.app.bizlayer;

import com.sollelia.app.data.Statics;

import org.json.JSONObject;

public class ResponseObject {
    private int mti;
    private String sldt;
    /**
     * Starts as "" so getTranPoinnt gives an empty string, not null, when op_point has no ';' or
     * parsing stops before it.
     */
    private String tranPoinnt = "";

    private JSONObject extraData;
    private long traceNo;
    private int respCode;
    private int prCode;
    private String description;

    /**
     * Keys are read in order, and the first missing or wrongly typed key throws into the catch, so
     * later fields keep their defaults; a missing ex_data leaves extraData null and mti 0. It
     * never returns null.
     */
    public static ResponseObject fromJSON(JSONObject JSONObject) {
        ResponseObject ret = new ResponseObject();
        try {
            ret.traceNo = JSONObject.getLong("trace_no");
            ret.respCode = JSONObject.getInt("resp");
            ret.prCode = JSONObject.getInt("pr_code");
            ret.description = JSONObject.getString("desc");
            ret.sldt = JSONObject.getString("sldt");
            String pointStr = JSONObject.getString("op_point");
            // For "120;15", myScore becomes "120" and tranPoinnt "15"; without a ';' neither is
            // touched.
            if (pointStr.contains(";")) {
                Statics.myScore = pointStr.substring(0, pointStr.indexOf(';'));
                ret.tranPoinnt = pointStr.substring(pointStr.indexOf(';') + 1, pointStr.length());
            }
            ret.extraData = JSONObject.getJSONObject("ex_data");

            ret.mti = JSONObject.getInt("mti");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getDescription() {
        return description;
    }


    public JSONObject getExtraData() {
        return extraData;
    }


    public int getMti() {
        return mti;
    }


    public int getPrCode() {
        return prCode;
    }


    public int getRespCode() {
        return respCode;
    }


    public String getSldt() {
        return sldt;
    }


    public long getTraceNo() {
        return traceNo;
    }

    public String getTranPoinnt() {
        return tranPoinnt;
    }


}
