/*
 * Unchecked marker exception that declares no fields or constructors.
 */
package unnamed;

public class EditRuntimeException extends RuntimeException
{

}
