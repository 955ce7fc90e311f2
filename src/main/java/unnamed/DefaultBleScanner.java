package unnamed;

/**
 * The BLE scanner GrouplinkManager creates: the scan controller with its restart rules.
 */
public class DefaultBleScanner extends BleScanController {
}
