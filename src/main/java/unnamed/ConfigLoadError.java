package unnamed;

/**
 * Indicates that an error occurred attempting to load a configuration file.
 *
 */
public class ConfigLoadError
    extends RuntimeException
{
}
