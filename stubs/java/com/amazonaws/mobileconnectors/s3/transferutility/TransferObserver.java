package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS SDK's TransferObserver: the handle of one transfer, whose listener is told
 * how it goes.
 */
public class TransferObserver {

    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    TransferListener getTransferListener() {
        return listener;
    }
}
