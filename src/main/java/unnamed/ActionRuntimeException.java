/*
 * Unchecked exception with no members of its own; button release code catches it.
 */
package unnamed;

public class ActionRuntimeException extends RuntimeException
{

}
