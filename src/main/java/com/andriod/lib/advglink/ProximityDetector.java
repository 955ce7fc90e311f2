package com.andriod.lib.advglink;

/**
 * Told when a micro-interaction starts and stops.
 */
public abstract class ProximityDetector {
    public abstract void start();

    public abstract void stop();
}
