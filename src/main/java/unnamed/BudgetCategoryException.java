/*
 * Unchecked exception with no members; BudgetCategory methods catch it, then return null or
 * nothing.
 */
package unnamed;

public class BudgetCategoryException extends RuntimeException { }
