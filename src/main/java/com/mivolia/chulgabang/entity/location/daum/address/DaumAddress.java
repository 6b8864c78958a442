/*
 * Gson model for one address result: new and old address objects, region strings, a code string
 * and x and y coordinates. Each field's JSON key is fixed by @SerializedName, and @Expose keeps it
 * in reads and writes even when Gson is built to honor only exposed fields.
 */
package com.mivolia.chulgabang.entity.location.daum.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Daum Map Api 리턴된 형식에 맞게 지정
public class DaumAddress {

    /**
     * The JSON key new is a Java keyword, so the field is named _new and its accessors getNew and
     * setNew.
     */
    @SerializedName("new")
    @Expose
    private New _new;
    @SerializedName("regionId")
    @Expose
    private String regionId;
    @SerializedName("old")
    @Expose
    private Old old;
    /**
     * Boxed Double, so a coordinate missing from the JSON stays null instead of becoming 0.0.
     */
    @SerializedName("x")
    @Expose
    private Double x;
    @SerializedName("y")
    @Expose
    private Double y;
    @SerializedName("region")
    @Expose
    private String region;
    @SerializedName("bcode")
    @Expose
    private String bcode;


    public New getNew() {
        return _new;
    }

    public void setNew(New _new) {
        this._new = _new;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public Old getOld() {
        return old;
    }

    public void setOld(Old old) {
        this.old = old;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBcode() {
        return bcode;
    }

    public void setBcode(String bcode) {
        this.bcode = bcode;
    }

}
