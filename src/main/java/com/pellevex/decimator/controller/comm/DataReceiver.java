package com.pellevex.decimator.controller.comm;

/**
* Receives messages and connection events from a card connection
*/
public interface DataReceiver {

    void connectionLost(String msg);
    void connected();
    void messageRxd(String rxd);
    /**
     * Delivers a data reply's header along with the binary float payload that followed it.
     */
    void messageRxd(String rxd, long timestamp, long sequence, float[]floats);
}
