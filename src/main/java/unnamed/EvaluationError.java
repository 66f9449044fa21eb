package unnamed;

/**
 * Indicates that an evaluation problem occurred when trying to calculate the
 * value of an expression.
 *
 */
public class EvaluationError
   extends RuntimeException
{
}
