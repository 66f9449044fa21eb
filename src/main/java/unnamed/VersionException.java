package unnamed;

/**
 * Holder for Version class errors
 */
public class VersionException extends RuntimeException {

}
