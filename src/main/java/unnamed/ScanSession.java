package unnamed;

/**
 * The type of GrouplinkManager's scanSession field; nothing in the library uses it yet.
 */
public class ScanSession {
}
