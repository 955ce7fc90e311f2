package unnamed;

/**
 * The type of GrouplinkManager's tracker field; nothing in the library uses it yet.
 */
public class GattConnector {
}
