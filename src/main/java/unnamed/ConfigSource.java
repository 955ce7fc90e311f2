package unnamed;

/**
 * The library's dependency set, handed to GrouplinkManager.init and to the classes that take their
 * collaborators from it (see DefaultConfigSource, BleConfig).
 */
public interface ConfigSource {
}
