/*
 * Unchecked exception with no members beyond those RuntimeException provides.
 */
package unnamed;

public class EvaluationException extends RuntimeException
{
   
}
