package unnamed;

/**
 * The HTTP method.
 */
public enum HttpMethod {
    GET, POST
}
