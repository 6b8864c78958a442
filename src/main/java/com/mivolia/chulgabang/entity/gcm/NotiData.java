/*
 * Mutable payload for a notification: message text, an order sequence, an event id and two integer
 * type codes, all read and written through plain accessors.
 */
package com.mivolia.chulgabang.entity.gcm;

public class NotiData {

    /**
     * gcmType, eventId and gcmActType start at 9999, while orderInfoSeq starts at 0 and msg at
     * null, so only those three carry the marker.
     */
    private int gcmType = 9999;     // 9999 : default
    private String msg;
    private long orderInfoSeq;
    private long eventId  = 9999;
    private int gcmActType = 9999;

    public int getGcmType() {
        return gcmType;
    }

    public void setGcmType(int gcmType) {
        this.gcmType = gcmType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getOrderInfoSeq() {
        return orderInfoSeq;
    }

    public void setOrderInfoSeq(long orderInfoSeq) {
        this.orderInfoSeq = orderInfoSeq;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public int getGcmActType() {
        return gcmActType;
    }

    public void setGcmActType(int gcmActType) {
        this.gcmActType = gcmActType;
    }
}
