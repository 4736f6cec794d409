package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS SDK's TransferState: the state of a transfer.
 */
public enum TransferState {
    /**
     * Only two states; the SDK's enum has more, such as IN_PROGRESS.
     */
    COMPLETED, FAILED
}
