package unnamed;

/**
 * The type of GrouplinkManager's dispatcher field; nothing in the library uses it yet.
 */
public class AdvertisingService {
}
