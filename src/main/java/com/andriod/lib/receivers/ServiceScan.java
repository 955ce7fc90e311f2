package com.andriod.lib.receivers;

/**
 * Holds the type of GrouplinkManager.scanCallback.
 */
public final class ServiceScan {

    /** A running scan that can be stopped. */
    public interface Stoppable {
        void stop();
    }
}
