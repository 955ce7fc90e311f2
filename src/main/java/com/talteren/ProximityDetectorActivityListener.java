package com.talteren;

/**
 * Told, for the app's activities, when a micro-interaction is detected.
 */
public interface ProximityDetectorActivityListener {
    void onMicroInteraction(boolean microInteraction);
}
