package com.andriod.lib;

/**
 * Told of each new signal that the library detects.
 */
public interface SignalDetectedListener {
    void onSignalDetected(Long signalId);
}
