/*
 * Combines the transfer, response, status and connection callbacks into one interface and adds
 * readiness, state, code and flag callbacks, so implementers must supply every inherited method.
 */
package com.lorradex.vgn;

import org.json.JSONObject;

public interface CompositeListener extends
        TransferListener,
        ResponseListener,
        StatusListener,
        ConnectionListener {
    void onConfig(JSONObject data);

    void onReady();

    void onStateChanged(boolean state);

    void onFinish();

    void onStateCodeChanged(boolean state, int code);

    void onCodeMessage(int code, int subCode, String message);

    void onFlagChanged(boolean flag);
}
