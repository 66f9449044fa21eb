package unnamed;

/**
 * Unchecked exception with no message or fields.
 */
public class GroupMergeException extends RuntimeException
{
}
