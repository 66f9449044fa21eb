package unnamed;

/**
 * Unchecked exception with no message, cause or state of its own.
 */
public class LibraryMenuException extends RuntimeException
{

    public LibraryMenuException()
    {
    }
}
