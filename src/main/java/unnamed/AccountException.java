/*
 * Unchecked exception; Account2 catches it around setters and amount updates.
 */
package unnamed;

public class AccountException extends RuntimeException
{
}
