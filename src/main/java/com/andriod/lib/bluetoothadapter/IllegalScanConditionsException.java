package com.andriod.lib.bluetoothadapter;

/**
 * Thrown by a scan-settings provider when the conditions for a scan (permissions, Bluetooth) are
 * not met; the scan is then not started.
 */
public class IllegalScanConditionsException extends Exception {
}
