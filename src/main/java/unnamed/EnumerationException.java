/*
 * Unchecked exception with no members; BudgetCategoryEnumeration catches it, returning null or
 * false.
 */
package unnamed;

public class EnumerationException extends RuntimeException { }
