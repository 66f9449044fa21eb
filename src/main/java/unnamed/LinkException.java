/*
 * Unchecked exception; ActionLinkRow catches it when releasing its references.
 */
package unnamed;

public class LinkException extends RuntimeException
{
}
