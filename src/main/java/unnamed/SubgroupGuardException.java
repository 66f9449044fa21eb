package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in SubgroupRecord.
 */
public class SubgroupGuardException extends RuntimeException {
}
