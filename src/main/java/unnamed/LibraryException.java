package unnamed;

/**
 * Exception related to library operations.
 */
public class LibraryException extends RuntimeException
{
}
