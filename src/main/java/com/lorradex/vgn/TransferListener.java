/*
 * Callbacks for the transfer lifecycle and progress; progress reports carry a base URL, total and
 * current counts as longs, and a transfer id.
 */
package com.lorradex.vgn;

public interface TransferListener {
    void onTransferProgress(String baseUrl, long total, long current, int transferId);

    void onTransferUpdate(String status, long value1, long value2, int connectionId);

    void onTransferStart(String baseUrl);

    void onTransferEnd(String baseUrl);

    void onTransferReset();

    void onTransferPause();

    void onTransferResume();

    void onStatusCode(int percentage);
}
