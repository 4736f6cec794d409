package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's InitializationException: the unchecked exception thrown when a start-up
 * initialisation fails.
 */
public class InitializationException extends RuntimeException {

    public InitializationException(String detailMessage) {
        super(detailMessage);
    }
}
