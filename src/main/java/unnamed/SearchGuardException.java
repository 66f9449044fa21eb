/*
 * Unchecked exception that InvalidCellSearch catches in several methods.
 */
package unnamed;

public class SearchGuardException
     	extends RuntimeException
{}
