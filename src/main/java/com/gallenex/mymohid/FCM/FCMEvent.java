package com.gallenex.mymohid.FCM;

/**
 * Posted on the EventBus: sync outcomes, push messages and, with the prayer index, SALAT_UPDATE.
 */
public class FCMEvent {
    private String data;
    private int idx = -1;

    public FCMEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
